/*
 * Builds one achievement card in code: a framed vertical column with an icon area, a bold
 * single-line title and a grey subtitle of up to two lines. The constructor fixes the card's size,
 * and bind() later restyles the card's own background and padding from a corner constant. bind()
 * then fills the text and icon from a bean. bind() must run after construction, because it writes
 * into the child views that buildLayout creates.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.achievement.TapAchievementBean;

import app.util2.DensityUtils;

/**
 * @Description 普通达成项的view
 */
class AchievementCardView extends FrameLayout {

    /**
     * Created once by buildLayout and rewritten on every bind() call.
     */
    AchievementIconView iconView;
    TextView titleView;
    TextView subtitleView;

    /**
     * Corner and edge styles passed as the corners argument of bind(). AchievementItem and
     * CardPlaceholderView use the same values. The valid range is 0 to 11. Any other value matches
     * no case, so the previous padding stays and the corners stay square.
     */
    public static final int TOP_LEFT = 0;
    public static final int TOP_RIGHT = 1;
    public static final int BOTTOM_LEFT = 2;
    public static final int BOTTOM_RIGHT = 3;

    public static final int LEFT = 4;
    public static final int RIGHT = 5;

    public static final int LEFT_CORNERS = 6;
    public static final int RIGHT_CORNERS = 7;
    public static final int TOP_CORNERS = 8;
    public static final int BOTTOM_CORNERS = 9;
    public static final int TOP_ONLY = 10;
    public static final int NONE = 11;

    public AchievementCardView(Context context) {
        super(context);
        buildLayout(false);
    }

    public AchievementCardView(Context context, boolean isHorizon) {
        super(context);
        buildLayout(isHorizon);
    }

    /**
     * Clears any children first, so the view holds only the one frame built here.
     */
    private void buildLayout(boolean isHorizon) {
        removeAllViews();
        // The card is half the screen width after a 10 * 2 inset. That inset is in pixels, not
        // converted from dp. For example, 1080px gives (1080 - 20) / 2 = 530.
        int size = (DensityUtils.getScreenWidth(getContext()) - 10 * 2) / 2;
        LayoutParams params;
        // Horizontal cards take a fixed width and fill the parent's height. Vertical cards fill
        // the width and take the fixed size as their height.
        if (isHorizon) {
            params = new LayoutParams(size, LayoutParams.MATCH_PARENT);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, size);
        }
        setLayoutParams(params);
        LinearLayout frame = new LinearLayout(getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setGravity(Gravity.CENTER_HORIZONTAL);
        frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame.setBackgroundResource(DensityUtils.getDrawableId(getContext(), "ic_achievement_card_bg"));
        LinearLayout cardImgLayout = new LinearLayout(getContext());
        // The icon strip is 108dp tall, with a 3dp top margin and 6dp side margins.
        LayoutParams iconAreaParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(AchievementDialogManager.density, 108));
        int smallSize = DensityUtils.dp2px(AchievementDialogManager.density, 6);
        cardImgLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        iconAreaParams.topMargin = DensityUtils.dp2px(AchievementDialogManager.density, 3);
        iconAreaParams.leftMargin = iconAreaParams.rightMargin = smallSize;
        iconView = new AchievementIconView(getContext());
        cardImgLayout.setLayoutParams(iconAreaParams);
        cardImgLayout.addView(iconView);
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(12);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = titleParams.leftMargin = DensityUtils.dp2px(AchievementDialogManager.density, 12);
        titleParams.topMargin = DensityUtils.dp2px(AchievementDialogManager.density, 5);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(titleParams);
        titleView.setSingleLine();
        // A long title is cut to one line ending in an ellipsis, so the rows below it do not
        // shift.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView = new TextView(getContext());
        subtitleView.setTextColor(Color.parseColor("#999999"));
        subtitleView.setTextSize(10);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.rightMargin = subtitleParams.leftMargin = DensityUtils.dp2px(AchievementDialogManager.density, 12);
        subtitleParams.topMargin = DensityUtils.dp2px(AchievementDialogManager.density, 4);
        subtitleParams.gravity = Gravity.CENTER_HORIZONTAL;
        subtitleView.setLayoutParams(subtitleParams);
        subtitleView.setGravity(Gravity.CENTER);
        // The subtitle is centred and may wrap to two lines before it is ellipsized.
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        // The order of addView sets the stacking order from top to bottom: icon, title, subtitle.
        frame.addView(cardImgLayout);
        frame.addView(titleView);
        frame.addView(subtitleView);
        addView(frame);
    }

    /**
     * Draws a #f2f2f2 background on this view, rounding only the corners the constant names. The
     * padding insets the inner frame, so the grey shows as a thin border on the padded sides. For
     * example, TOP_LEFT gives 3dp left and 6dp top padding and rounds only the top-left corner by
     * 10dp. A null bean changes only the background and padding, and the previous text and icon
     * remain.
     */
    public void bind(TapAchievementBean bean, int corners) {

        int distance = DensityUtils.dp2px(AchievementDialogManager.density, 3);
        int topPadding = DensityUtils.dp2px(AchievementDialogManager.density, 6);
        GradientDrawable drawable = new GradientDrawable();
        int backgroundColor = Color.parseColor("#f2f2f2");
        drawable.setColor(backgroundColor);
        int radius = DensityUtils.dp2px(AchievementDialogManager.density, 10);
        // GradientDrawable reads the radii as x/y pairs in this order: top-left, top-right,
        // bottom-right, bottom-left. All zeros means square corners.
        float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};
        switch (corners) {
            case TOP_LEFT:
                setPadding(distance, topPadding, 0, 0);
                radii = new float[]{radius, radius, 0, 0, 0, 0, 0, 0};
                break;
            case TOP_RIGHT:
                setPadding(0, topPadding, distance, 0);
                radii = new float[]{0, 0, radius, radius, 0, 0, 0, 0};
                break;
            case BOTTOM_RIGHT:
                setPadding(0, 0, distance, 0);
                radii = new float[]{0, 0, 0, 0, radius, radius, 0, 0};
                break;
            case BOTTOM_LEFT:
                setPadding(distance, 0, 0, 0);
                radii = new float[]{0, 0, 0, 0, 0, 0, radius, radius};
                break;
            // LEFT and RIGHT add side padding only and keep all corners square.
            case LEFT:
                setPadding(distance, 0, 0, 0);
                break;
            case RIGHT:
                setPadding(0, 0, distance, 0);
                break;
            case LEFT_CORNERS:
                // The two-corner styles use double the top padding: 2 × 3dp = 6dp, the same as
                // topPadding.
                setPadding(distance, distance * 2, 0, 0);
                radii = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                break;
            case RIGHT_CORNERS:
                setPadding(0, distance * 2, distance, 0);
                radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                break;
            case TOP_CORNERS:
                // TOP_CORNERS pads both sides plus the top, so the grey shows on three edges.
                setPadding(distance, distance * 2, distance, 0);
                radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                break;
            case BOTTOM_CORNERS:
                setPadding(distance, 0, distance, 0);
                radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
                break;
            case TOP_ONLY:
                setPadding(0, topPadding, 0, 0);
                break;
            case NONE:
                setPadding(0, 0, 0, 0);
                break;
        }
        drawable.setCornerRadii(radii);
        setBackground(drawable);
        if (bean != null) {
            // Shows the real text when the achievement is fully reached or marked visible.
            // Otherwise it shows the hidden-title string resources, but the icon is bound in both
            // cases.
            if (bean.isFullReached() || bean.isVisible()) {
                titleView.setText(bean.getTitle());
                subtitleView.setText(bean.getSubTitle());
            } else {
                titleView.setText(DensityUtils.getString(getContext(), "tds_achievement_string_invisible_title"));
                subtitleView.setText(DensityUtils.getString(getContext(), "tds_achievement_string_invisible_subtitle"));
            }
            iconView.bind(bean);
        }
    }
}
