/*
 * A tagged record for one row of the achievement list. The type field says which other fields
 * matter, and each static factory sets the type plus only the fields that kind of row uses.
 * Achievement rows carry a bean and a corner style. Progress rows carry counts and a reached flag.
 * Divider rows carry nothing, and layout rows carry only a corner style.
 */
package com.tds.achievement.ui;

import com.tds.achievement.TapAchievementBean;

class AchievementItem {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_PROGRESS = 1;
    public static final int TYPE_ACHIEVEMENT = 2;
    public static final int TYPE_DIVIDER = 3;
    public static final int TYPE_LAYOUT = 4;
    public int type;
    public TapAchievementBean bean;
    public int style;

    public int current = 0;
    public int total = 0;
    public boolean reached;

    public AchievementItem() {

    }

    public static AchievementItem ofAchievement(TapAchievementBean achievementBean, int style) {
        AchievementItem item = new AchievementItem();
        item.type = TYPE_ACHIEVEMENT;
        item.bean = achievementBean;
        item.style = style;
        return item;
    }

    public static AchievementItem ofProgress(int current, int total, boolean isFullReached) {
        AchievementItem item = new AchievementItem();
        item.type = TYPE_PROGRESS;
        item.current = current;
        item.total = total;
        item.reached = isFullReached;
        return item;
    }

    public static AchievementItem ofDivider() {
        AchievementItem item = new AchievementItem();
        item.type = TYPE_DIVIDER;
        return item;
    }

    /**
     * Horizontal lists use BOTTOM_CORNERS when postfixSize is true and RIGHT_CORNERS otherwise.
     * Vertical lists always use BOTTOM_RIGHT, whatever postfixSize is.
     */
    public static AchievementItem ofLayout(boolean isHorizon, boolean postfixSize) {
        AchievementItem item = new AchievementItem();
        item.type = TYPE_LAYOUT;
        item.style = isHorizon ? (postfixSize ? AchievementCardView.BOTTOM_CORNERS : AchievementCardView.RIGHT_CORNERS) : AchievementCardView.BOTTOM_RIGHT;
        return item;
    }
}
