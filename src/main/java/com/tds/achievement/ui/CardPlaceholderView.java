package com.tds.achievement.ui;

import android.app.Activity;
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
     * Only applyCorners reads this. It is set after buildLayout, and the one-argument constructor
     * leaves it false.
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

        // Same sizing as AchievementCardView, so a placeholder fills the same slot as a real card.
        // For example, a 1080px screen gives 530.
        int size = (DensityUtils.getScreenWidth(((Activity) getContext())) - 10 * 2) / 2;
        LayoutParams params = null;
        if (isHorizon) {
            params = new LayoutParams(size, -1);
        } else {
            params = new LayoutParams(-1, size);
        }
        setLayoutParams(params);
        GradientDrawable drawable = new GradientDrawable();
        int backgroundColor = Color.parseColor("#FAFAFA");
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(DensityUtils.dp2px(AchievementDialogManager.density, 6));
        View cardView = new View(getContext());
        cardView.setBackground(drawable);
        cardView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(cardView);
        // Skeleton blocks are placed by absolute top margins in the FrameLayout. The 72dp icon
        // runs from 21dp to 93dp, the title bar from 114dp to 124dp, and the subtitle bar from
        // 133dp to 143dp. A card shorter than 143dp clips them.
        int width = DensityUtils.dp2px(AchievementDialogManager.density, 72);
        int margin_21 = DensityUtils.dp2px(AchievementDialogManager.density, 21);
        int margin_114 = DensityUtils.dp2px(AchievementDialogManager.density, 114);
        int margin_133 = DensityUtils.dp2px(AchievementDialogManager.density, 133);
        View iconView = new View(getContext());
        LayoutParams iconViewParams = new LayoutParams(width, width);
        iconViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconViewParams.topMargin = margin_21;
        iconView.setLayoutParams(iconViewParams);
        iconView.setBackgroundResource(DensityUtils.getDrawableId(getContext(), "ic_achievement_card_placeholder_icon"));
        addView(iconView);
        View titleView = new View(getContext());
        LayoutParams titleParams = new LayoutParams(DensityUtils.dp2px(AchievementDialogManager.density, 80), DensityUtils.dp2px(AchievementDialogManager.density, 10));
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.topMargin = margin_114;
        titleView.setLayoutParams(titleParams);
        GradientDrawable titleviewdrawable = new GradientDrawable();
        int titleviewbackgroundColor = Color.parseColor("#f2f2f2");
        titleviewdrawable.setColor(titleviewbackgroundColor);
        titleviewdrawable.setCornerRadius(DensityUtils.dp2px(AchievementDialogManager.density, 6));
        titleView.setBackground(titleviewdrawable);
        addView(titleView);
        View subTitleView = new View(getContext());
        LayoutParams subTitleParams = new LayoutParams(DensityUtils.dp2px(AchievementDialogManager.density, 62), DensityUtils.dp2px(AchievementDialogManager.density, 10));
        subTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
        subTitleParams.topMargin = margin_133;
        subTitleView.setLayoutParams(subTitleParams);
        GradientDrawable subtitleviewdrawable = new GradientDrawable();
        int subTitleviewbackgroundColor = Color.parseColor("#f2f2f2");
        subtitleviewdrawable.setColor(subTitleviewbackgroundColor);
        subtitleviewdrawable.setCornerRadius(DensityUtils.dp2px(AchievementDialogManager.density, 6));
        subTitleView.setBackground(subtitleviewdrawable);
        addView(subTitleView);
    }

    /**
     * The padding insets the #FAFAFA card, so the #f2f2f2 background shows as a frame around it.
     * Only RIGHT_CORNERS and BOTTOM_CORNERS round a corner pair. Every other value gets 3dp left
     * and 6dp right/bottom padding. It rounds the bottom-right corner only in vertical mode and
     * stays square when horizontal.
     */
    public void applyCorners(int corners) {
        GradientDrawable drawable = new GradientDrawable();
        int backgroundColor = Color.parseColor("#f2f2f2");
        drawable.setColor(backgroundColor);
        int radius = DensityUtils.dp2px(AchievementDialogManager.density, 10);
        int distance = DensityUtils.dp2px(AchievementDialogManager.density, 3);
        int margin_6 = DensityUtils.dp2px(AchievementDialogManager.density, 6);

        if (corners == AchievementCardView.RIGHT_CORNERS) {
            // 3dp on the left and 6dp on the other three sides.
            setPadding(distance, margin_6, margin_6, margin_6);
            float[] radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
            drawable.setCornerRadii(radii);
        } else if (corners == AchievementCardView.BOTTOM_CORNERS) {
            setPadding(margin_6, 0, margin_6, margin_6);
            float[] radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
            drawable.setCornerRadii(radii);
        } else {
            setPadding(distance, 0, margin_6, margin_6);
            if (!horizontal) {
                float[] radii = new float[]{0, 0, 0, 0, radius, radius, 0, 0};
                drawable.setCornerRadii(radii);
            }
        }
        setBackground(drawable);
    }
}
