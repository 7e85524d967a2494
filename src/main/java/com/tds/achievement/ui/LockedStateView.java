/*
 * Shows a small lock icon next to a bold "locked" label, telling the user that an achievement is
 * not yet unlocked. In horizontal mode the icon and label stack vertically and the label is one em
 * wide, so its text runs down the view. Otherwise they sit side by side. The padding is 21dp
 * before the pair and 9dp after it along the main axis.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util2.DensityUtils;

/**
 * @Description 达成未解锁的View
 */

class LockedStateView extends LinearLayout {

    public LockedStateView(Context context) {
        super(context);
        buildLayout(false);
    }

    public LockedStateView(Context context, boolean isHorizon) {
        super(context);
        buildLayout(isHorizon);
    }
    private void buildLayout(boolean isHorizon) {
        ImageView imgView = new ImageView(getContext());
        setGravity(Gravity.CENTER);
        int smallIconSize = DensityUtils.dp2px(AchievementDialogManager.density, 12);
        imgView.setLayoutParams(new ViewGroup.LayoutParams(smallIconSize, smallIconSize));
        imgView.setImageResource(DensityUtils.getDrawableId(getContext(), "ic_achievement_not_reach"));
        // Applied to the label. The 2dp margin falls on the side facing the icon: the top when
        // stacked, the left when side by side.
        LayoutParams lockParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        VerticalTextView smallTextView = new VerticalTextView(getContext(), isHorizon);
        smallTextView.setTextSize(10);
        smallTextView.setCustomText(DensityUtils.getString(getContext(), "tds_achievement_string_locked"));
        int labelMargin = DensityUtils.dp2px(AchievementDialogManager.density, 2);
        if (isHorizon) {
            lockParams.setMargins(0, labelMargin, 0, 0);
            smallTextView.setEms(1);
        } else {
            lockParams.setMargins(labelMargin,0,0,0);
        }
        smallTextView.setLayoutParams(lockParams);
        smallTextView.setTextColor(Color.BLACK);
        smallTextView.setTypeface(Typeface.DEFAULT_BOLD);
        // The outer orientation runs across the list direction, matching AchievementLandingView.
        // Horizontal mode uses 21dp left and 9dp right padding, while vertical mode uses 21dp top
        // and 9dp bottom padding.
        if (isHorizon) {
            setOrientation(LinearLayout.VERTICAL);
            setPadding(DensityUtils.dp2px(AchievementDialogManager.density, 21), 0, DensityUtils.dp2px(AchievementDialogManager.density, 9), 0);
            smallTextView.setEms(1);
        } else {
            setOrientation(LinearLayout.HORIZONTAL);
            setPadding(0, DensityUtils.dp2px(AchievementDialogManager.density, 21), 0, DensityUtils.dp2px(AchievementDialogManager.density, 9));
        }
        addView(imgView);
        addView(smallTextView);
    }
}
