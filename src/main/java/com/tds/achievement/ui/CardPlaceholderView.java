/*
 * Draws a grey skeleton of an achievement card while the real data is missing. The card uses the
 * same size rules as AchievementCardView. A light rounded card fills the view, with a 72dp icon
 * block and two short bars where the title and subtitle would be. applyCorners() then sets the
 * outer grey frame and padding for the corner style of the layout row it stands in.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.util2.DensityUtils;

/**
 * 达成卡片的占位View
 */

class CardPlaceholderView extends FrameLayout {

    /**
     * Set only by the two-argument constructor, after buildLayout. applyCorners reads it.
     */
    private boolean horizontal;

    public CardPlaceholderView(Context context) {
        super(context);
        buildLayout(false);
    }

    public CardPlaceholderView(Context context, boolean isHorizon) {
        super(context);
        buildLayout(isHorizon);
        horizontal = isHorizon;
    }
    private void buildLayout(boolean isHorizon) {

        // Same size rule as AchievementCardView, so a placeholder takes exactly the space of a
        // real card.
        int size = (DensityUtils.getScreenWidth(getContext()) - 10 * 2) / 2;
        LayoutParams params;
        if (isHorizon) {
            params = new LayoutParams(size, LayoutParams.MATCH_PARENT);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, size);
        }
        setLayoutParams(params);
        GradientDrawable drawable = new GradientDrawable();
        int backgroundColor = Color.parseColor("#FAFAFA");
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(DensityUtils.dp2px(AchievementDialogManager.density, 6));
        View cardView = new View(getContext());
        cardView.setBackground(drawable);
        cardView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(cardView);
        // FrameLayout overlays its children, so each block is placed by a fixed top margin and
        // centred horizontally. The icon is 21dp from the top, the title bar 114dp and the
        // subtitle bar 133dp.
        int width = DensityUtils.dp2px(AchievementDialogManager.density, 72);
        int iconTop = DensityUtils.dp2px(AchievementDialogManager.density, 21);
        int titleTop = DensityUtils.dp2px(AchievementDialogManager.density, 114);
        int subtitleTop = DensityUtils.dp2px(AchievementDialogManager.density, 133);
        View iconView = new View(getContext());
        LayoutParams iconViewParams = new LayoutParams(width, width);
        iconViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconViewParams.topMargin = iconTop;
        iconView.setLayoutParams(iconViewParams);
        iconView.setBackgroundResource(DensityUtils.getDrawableId(getContext(), "ic_achievement_card_placeholder_icon"));
        addView(iconView);
        View titleView = new View(getContext());
        LayoutParams titleParams = new LayoutParams(DensityUtils.dp2px(AchievementDialogManager.density, 80), DensityUtils.dp2px(AchievementDialogManager.density, 10));
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.topMargin = titleTop;
        titleView.setLayoutParams(titleParams);
        GradientDrawable titleBackground = new GradientDrawable();
        titleBackground.setColor(Color.parseColor("#f2f2f2"));
        titleBackground.setCornerRadius(DensityUtils.dp2px(AchievementDialogManager.density, 6));
        titleView.setBackground(titleBackground);
        addView(titleView);
        View subTitleView = new View(getContext());
        LayoutParams subTitleParams = new LayoutParams(DensityUtils.dp2px(AchievementDialogManager.density, 62), DensityUtils.dp2px(AchievementDialogManager.density, 10));
        subTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
        subTitleParams.topMargin = subtitleTop;
        subTitleView.setLayoutParams(subTitleParams);
        GradientDrawable subtitleBackground = new GradientDrawable();
        subtitleBackground.setColor(Color.parseColor("#f2f2f2"));
        subtitleBackground.setCornerRadius(DensityUtils.dp2px(AchievementDialogManager.density, 6));
        subTitleView.setBackground(subtitleBackground);
        addView(subTitleView);
    }

    /**
     * Only two constants are handled by name. RIGHT_CORNERS rounds the right-hand pair and pads
     * 3dp on the left and 6dp on the other sides. BOTTOM_CORNERS rounds the bottom pair and leaves
     * no top padding.
     */
    public void applyCorners(int corners) {
        GradientDrawable drawable = new GradientDrawable();
        int backgroundColor = Color.parseColor("#f2f2f2");
        drawable.setColor(backgroundColor);
        int radius = DensityUtils.dp2px(AchievementDialogManager.density, 10);
        int distance = DensityUtils.dp2px(AchievementDialogManager.density, 3);
        int padding = DensityUtils.dp2px(AchievementDialogManager.density, 6);

        if (corners == AchievementCardView.RIGHT_CORNERS) {
            setPadding(distance, padding, padding, padding);
            float[] radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
            drawable.setCornerRadii(radii);
        } else if (corners == AchievementCardView.BOTTOM_CORNERS) {
            setPadding(padding, 0, padding, padding);
            float[] radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
            drawable.setCornerRadii(radii);
        } else {
            // Every other value ends up here, including BOTTOM_RIGHT from a vertical layout item.
            // In vertical mode it rounds only the bottom-right corner by 10dp. In horizontal mode
            // the frame stays square.
            setPadding(distance, 0, padding, padding);
            if (!horizontal) {
                float[] radii = new float[]{0, 0, 0, 0, radius, radius, 0, 0};
                drawable.setCornerRadii(radii);
            }
        }
        setBackground(drawable);
    }
}
