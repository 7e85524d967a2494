/*
 * Builds a square, centred detail dialog for one achievement, wrapping a platform Dialog. The
 * header holds the app icon, the app name, a status line formatted from two strings, and a close
 * button. The body scrolls and shows an AchievementIconView, a rarity percentage, and the title
 * and subtitle. For achievements that are neither fully reached nor visible, the percentage is
 * hidden and the title and subtitle are replaced with generic strings. A footer shows the earned
 * date once the achievement is fully reached. The whole view tree is built in the constructor;
 * callers then use getWindow and show, and the close button dismisses.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tds.achievement.TapAchievementBean;

import app.locale.LocaleManager;
import app.util2.DensityUtils;
import app.image.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class AchievementDialog {

    /**
     * Created at the end of buildLayout. The accessors below null-check it before use.
     */
    private Dialog dialog;

    /**
     * statusPair must not be null, because buildLayout reads its first and second fields while
     * building the header.
     */
    public AchievementDialog(Activity activity, TapAchievementBean bean, Pair<String, String> statusPair) {
        buildLayout(activity, bean, statusPair);
    }

    // Hides the divider line some platform themes draw below the dialog title.
    public static void removeTitleDivider(Dialog dialog) {
        // Any failure is caught and printed, so a theme without this view or resource does not
        // stop the dialog from being built.
        try {
            Context context = dialog.getContext();
            Resources resources = context.getResources();
            // The name already carries the package and type ("android:id/..."), which is why both
            // extra arguments are null.
            int dividerId = resources.getIdentifier(
                    "android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildLayout(Activity activity, TapAchievementBean bean, Pair<String, String> statusPair) {
        LinearLayout content = new LinearLayout(activity);
        GradientDrawable contentBackground = new GradientDrawable();
        // Every dp conversion in this dialog uses this shared static density, so it must be set
        // before the dialog is built.
        final float density = AchievementDialogManager.density;
        contentBackground.setCornerRadius(DensityUtils.dp(density, 16));
        contentBackground.setColor(Color.WHITE);
        content.setBackground(contentBackground);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout title = new LinearLayout(activity);
        title.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(density, 68)));
        GradientDrawable titleBackground = new GradientDrawable();
        float r = DensityUtils.dp(density, 16);
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. Only the top two are rounded to match the card's 16dp corners, and the bottom
        // edge stays square where it meets the separator.
        titleBackground.setCornerRadii(new float[]{
                r, r, r, r,
                0, 0, 0, 0
        });
        titleBackground.setColor(0xFFFAFAFA);
        title.setBackground(titleBackground);

        RoundedImageView round = new RoundedImageView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dp(density, 48), DensityUtils.dp(density, 48));
        final int iconMargin = DensityUtils.dp(density, 10);
        // The 10dp margins on every side of the 48dp icon add up to 68dp, which matches the header
        // height set above.
        layoutParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        round.setLayoutParams(layoutParams);
        round.setRadius(DensityUtils.dp(density, 11));
        round.setImageDrawable(DensityUtils.getDefaultDrawable(activity));
        title.addView(round);

        LinearLayout titleText = new LinearLayout(activity);
        titleText.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 lets the text column take all the width left between the icon
        // and the close button.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setLayoutParams(textLayoutParams);
        TextView who = new TextView(activity);
        who.setTextColor(Color.BLACK);
        who.setTextSize(14.f);
        who.setText(DensityUtils.getAppName(activity));
        who.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.addView(who);
        TextView what = new TextView(activity);
        LinearLayout.LayoutParams whatParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        whatParams.topMargin = DensityUtils.dp(density, 4);
        what.setTextColor(0xFF999999);
        what.setTextSize(12.f);
        final String statusFormat = DensityUtils.getStringByName(activity, "tds_achievement_string_dialog_status");
        // The resource format is expected to hold two placeholders, filled in order with
        // statusPair.first and statusPair.second.
        what.setText(String.format(statusFormat, statusPair.first, statusPair.second));
        titleText.addView(what);
        title.addView(titleText);

        ImageView close = new ImageView(activity);
        close.setImageResource(DensityUtils.getDrawableRes(activity, "ic_achievement_close"));
        final int closePaddingVertical = DensityUtils.dp(density, 11);
        final int closePaddingHorizontal = DensityUtils.dp(density, 12);
        close.setPadding(closePaddingHorizontal, closePaddingVertical, closePaddingHorizontal, closePaddingVertical);
        // Padding of 12dp left and right and 11dp top and bottom inside this 44x42dp box leaves
        // 20x20dp for the close image.
        close.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp(density, 44), DensityUtils.dp(density, 42)));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        title.addView(close);
        content.addView(title);

        View sep = new View(activity);
        sep.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(density, 1)));
        sep.setBackgroundColor(0xFFEEEEEE);
        content.addView(sep);

        FrameLayout scrollFrame = new FrameLayout(activity);
        // A height of 0 with weight 1 gives the scroll area whatever height the fixed-size card
        // has left after the header, separator and date line. Long text then scrolls instead of
        // growing the card.
        LinearLayout.LayoutParams scrollFrameLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        scrollFrameLayoutParams.weight = 1.f;
        scrollFrame.setLayoutParams(scrollFrameLayoutParams);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout iconItemListView = new LinearLayout(activity);
        LinearLayout.LayoutParams iconItemListViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconItemListViewLayoutParams.topMargin = DensityUtils.dp(density, 11);
        iconItemListView.setLayoutParams(iconItemListViewLayoutParams);
        iconItemListView.setGravity(Gravity.CENTER_HORIZONTAL);

        // true selects the large badge variant.
        AchievementIconView iconView = new AchievementIconView(activity, true);
        iconView.bind(bean);
        iconItemListView.addView(iconView);

        body.addView(iconItemListView);

        TextView earnedSummary = new TextView(activity);
        earnedSummary.setTextColor(Color.BLACK);
        earnedSummary.setTextSize(10.f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dp(density, 17);
        earnedSummary.setLayoutParams(params);
        // Rarity is treated as a fraction. Values below 0.001 show a fixed low string; otherwise
        // it is scaled to a percentage, so 0.0234 becomes 2.34 before the resource format decides
        // its precision.
        if (bean.getStats().getRarity() < 0.001) {
            earnedSummary.setText(DensityUtils.getStringByName(activity, "tds_achievement_string_dialog_percent_low"));
        } else {
            earnedSummary.setText(String.format(DensityUtils.getStringByName(activity, "tds_achievement_string_dialog_percent"), bean.getStats().getRarity() * 100.0F));
        }
        body.addView(earnedSummary);
        // INVISIBLE rather than GONE keeps the line's space, so hidden and shown achievements lay
        // out the same way.
        if (!bean.isFullReached() && !bean.isVisible()) {
            earnedSummary.setVisibility(View.INVISIBLE);
        }

        TextView achievementTitle = new TextView(activity);
        achievementTitle.setTextColor(Color.BLACK);
        achievementTitle.setTextSize(14.f);
        achievementTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int titleMargin = DensityUtils.dp(density, 20);
        titleParams.topMargin = titleMargin;
        titleParams.leftMargin = titleMargin;
        titleParams.rightMargin = titleMargin;
        achievementTitle.setLayoutParams(titleParams);
        achievementTitle.setGravity(Gravity.CENTER);

        // Same hidden-achievement test as for the percentage line: neither fully reached nor
        // visible.
        if (!bean.isFullReached() && !bean.isVisible()) {
            achievementTitle.setText(DensityUtils.getStringByName(activity, "tds_achievement_string_invisible_title"));
        } else {
            achievementTitle.setText(bean.getTitle());
        }
        body.addView(achievementTitle);

        TextView achievementSubtitle = new TextView(activity);
        achievementSubtitle.setTextColor(0xFF999999);
        achievementSubtitle.setTextSize(12.f);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = DensityUtils.dp(density, 4);
        final int subtitleMargin = DensityUtils.dp(density, 10);
        subtitleParams.leftMargin = subtitleMargin;
        subtitleParams.rightMargin = subtitleMargin;
        subtitleParams.bottomMargin = subtitleMargin;
        achievementSubtitle.setLayoutParams(subtitleParams);
        achievementSubtitle.setGravity(Gravity.CENTER);

        if (!bean.isFullReached() && !bean.isVisible()) {
            achievementSubtitle.setText(DensityUtils.getStringByName(activity, "tds_achievement_string_invisible_subtitle"));
        } else {
            achievementSubtitle.setText(bean.getSubTitle());
        }
        body.addView(achievementSubtitle);

        scrollView.addView(body);
        scrollFrame.addView(scrollView);

        // Added after the ScrollView in the FrameLayout, so it draws on top. It is pinned to the
        // bottom as a 12dp fade from transparent to white over the scrolling text.
        View bottomFadeView = new View(activity);
        GradientDrawable bottomFadeViewBackgroundDrawable = new GradientDrawable();
        bottomFadeViewBackgroundDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        bottomFadeViewBackgroundDrawable.setColors(new int[]{0x00FFFFFF, Color.WHITE});
        bottomFadeView.setBackground(bottomFadeViewBackgroundDrawable);
        FrameLayout.LayoutParams bottomFadeViewBackgroundDrawableLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(density, 12));
        bottomFadeViewBackgroundDrawableLayoutParams.gravity = Gravity.BOTTOM;
        bottomFadeView.setLayoutParams(bottomFadeViewBackgroundDrawableLayoutParams);
        scrollFrame.addView(bottomFadeView);

        content.addView(scrollFrame);

        TextView time = new TextView(activity);
        time.setTextColor(0xFFC8C8C8);
        time.setTextSize(10.f);
        LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        timeLayoutParams.topMargin = DensityUtils.dp(density, 6);
        timeLayoutParams.bottomMargin = DensityUtils.dp(density, 12);
        time.setLayoutParams(timeLayoutParams);
        // When the achievement is not fully reached, the TextView stays empty but is still added,
        // so its margins still take space.
        if (bean.isFullReached()) {
            SimpleDateFormat outputFormat;
            String name = LocaleManager.getCurrentLocaleName();
            // A locale name containing "zh" gets a numeric year.month.day format; every other
            // locale gets an English month-day-year form. getReachedTime is passed to Date as
            // milliseconds since the epoch.
            if (name.contains("zh")) {
                outputFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE);
            } else {
                outputFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
            }
            final String date = outputFormat.format(new Date(bean.getReachedTime()));
            final String earnedDateFormat = DensityUtils.getStringByName(activity, "tds_achievement_string_dialog_earned_date");
            time.setText(String.format(earnedDateFormat, date));
        }

        content.addView(time);

        FrameLayout verticalCenterLayout = new FrameLayout(activity);
        // The card is a square whose side is the screen width minus 48dp. Centred, that leaves
        // 24dp on each side.
        final int length = DensityUtils.getScreenWidth(activity) - DensityUtils.dp(density, 48);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(length, length);
        contentLayoutParams.gravity = Gravity.CENTER;
        content.setLayoutParams(contentLayoutParams);
        verticalCenterLayout.addView(content);
        // The platform requires requestFeature before any content is set, so this must stay ahead
        // of setContentView.
        dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(
                verticalCenterLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A transparent window background leaves only the rounded white card visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        removeTitleDivider(dialog);
    }

    /**
     * Returns null only when no platform dialog exists.
     */
    public Window getWindow() {
        return dialog != null ? dialog.getWindow() : null;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
