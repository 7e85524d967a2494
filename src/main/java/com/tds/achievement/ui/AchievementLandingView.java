/*
 * Builds the progress header: an icon beside a large current count and a smaller "/total". Below
 * or beside that sits an "unlocked" badge row, which is visible only when every achievement is
 * reached. isHorizon turns the outer and inner layouts so that one view serves both list
 * directions. setProgress() fills the numbers after construction and may be called again to update
 * them.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.DensityUtils;

/**
 * @Description 达成进度的View
 */

class AchievementLandingView extends LinearLayout {

    /**
     * Created in buildLayout and rewritten by setProgress.
     */
    TextView currentView;
    TextView totalView;
    LinearLayout progressLayout;

    public AchievementLandingView(Context context) {
        super(context);
        buildLayout(false);
    }

    public AchievementLandingView(Context context, boolean isHorizon) {
        super(context);
        buildLayout(isHorizon);
    }
    private void buildLayout(boolean isHorizon) {
        Context context = getContext();
        if (isHorizon) {
            // In horizontal mode the view wraps its width and fills its height; in vertical mode
            // it does the reverse.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setOrientation(LinearLayout.HORIZONTAL);
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setOrientation(LinearLayout.VERTICAL);
        }
        setGravity(Gravity.CENTER);
        // The figure group always runs across the outer layout's direction. In horizontal mode the
        // icon sits above the numbers, and in vertical mode it sits beside them.
        LinearLayout figureLayout = new LinearLayout(context);
        figureLayout.setGravity(Gravity.CENTER);
        if (isHorizon) {
            figureLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            figureLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        ImageView imageView = new ImageView(context);
        int size = DensityUtils.dp2px(AchievementDialogManager.density, 48);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imageView.setImageResource(DensityUtils.getDrawableId(context, "ic_achievement_landing_icon"));
        LinearLayout numberLayout = new LinearLayout(context);
        numberLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Bottom gravity lines up the 14sp "/total" with the foot of the 30sp current count, so
        // the two read as one figure.
        numberLayout.setGravity(Gravity.BOTTOM);
        currentView = new TextView(context);
        currentView.setTextColor(Color.BLACK);
        currentView.setTextSize(30);
        currentView.setSingleLine();
        totalView = new TextView(context);
        totalView.setTextColor(Color.BLACK);
        totalView.setTextSize(14);
        totalView.setSingleLine();
        numberLayout.addView(currentView);
        numberLayout.addView(totalView);
        figureLayout.addView(imageView);
        figureLayout.addView(numberLayout);
        // Holds the badge icon and "unlocked" label. setProgress toggles it as a whole.
        progressLayout = new LinearLayout(context);
        progressLayout.setGravity(Gravity.CENTER);
        if (isHorizon) {
            progressLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        LinearLayout.LayoutParams progressParams;
        // The margins separate the badge row from the figure along the main axis: 50dp before and
        // 8dp after it horizontally, or 30dp above and 8dp below vertically.
        if (isHorizon) {
            progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            progressParams.setMargins(DensityUtils.dp2px(AchievementDialogManager.density, 50), 0, DensityUtils.dp2px(AchievementDialogManager.density, 8), 0);
        } else {
            progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.setMargins(0, DensityUtils.dp2px(AchievementDialogManager.density, 30), 0, DensityUtils.dp2px(AchievementDialogManager.density, 8));
        }
        progressLayout.setLayoutParams(progressParams);
        ImageView badgeIcon = new ImageView(context);
        int badgeIconSize = DensityUtils.dp2px(AchievementDialogManager.density, 12);
        badgeIcon.setImageResource(DensityUtils.getDrawableId(context, "ic_achievement_reach"));
        badgeIcon.setLayoutParams(new ViewGroup.LayoutParams(badgeIconSize, badgeIconSize));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        VerticalTextView textView = new VerticalTextView(context, isHorizon);
        textView.setTextSize(10);
        textView.setCustomText(DensityUtils.getString(getContext(), "tds_achievement_string_unlocked"));
        // In horizontal mode the label is limited to one em wide, so it wraps roughly one
        // character per line. It is spaced 2dp below the badge. In vertical mode it sits 2dp to
        // the right of the badge.
        if (isHorizon) {
            textParams.setMargins(0, DensityUtils.dp2px(AchievementDialogManager.density, 2), 0, 0);
            textView.setEms(1);
        } else {
            textParams.setMargins(DensityUtils.dp2px(AchievementDialogManager.density, 2), 0, 0, 0);
        }
        textView.setLayoutParams(textParams);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        progressLayout.addView(badgeIcon);
        progressLayout.addView(textView);
        addView(figureLayout);
        addView(progressLayout);
    }

    /**
     * For example, current 3 and total 10 show "3" and "/10". When the count is not fully reached,
     * GONE removes the badge row and the space it took.
     */
    public void setProgress(int current, int total, boolean isFullReached) {
        currentView.setText(String.valueOf(current));
        totalView.setText("/" + total);
        progressLayout.setVisibility(isFullReached ? VISIBLE : GONE);
    }
}
