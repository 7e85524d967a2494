/*
 * Draws an achievement badge as layered children of a FrameLayout: the icon with highlight and
 * cover overlays, a crown, a translucent fill over the unreached part of the icon, a percentage
 * bubble, a level image, leaves, and a rarity ribbon. initViews creates every child once, with
 * sizes chosen by large. bind then sets images, visibility, rarity and fill height for one bean,
 * and can be called again to rebind. The order in which children are added decides which ones draw
 * on top of others.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.achievement.TapAchievementBean;

import app.util2.DensityUtils;
import app.image.ImageLoader;

class AchievementIconView extends FrameLayout {

    /**
     * Switched by bind between the hexagon and round cover images.
     */
    ImageView hexagonCover;
    ImageView highlightCover;
    ImageView iconView;
    ImageView crownView;
    ImageView leavesView;
    ImageView levelView;
    ImageView progressBubble;
    TextView progressText;
    View progressFill;

    ImageView rarityLeftView;
    ImageView rarityRightView;
    TextView rarityText;
    /**
     * Read by initViews, so the two-argument constructor sets it before calling initViews. The
     * one-argument constructor leaves it false.
     */
    boolean large = false;

    public AchievementIconView(Context context) {
        super(context);
        initViews();
    }

    public AchievementIconView(Context context, boolean large) {
        super(context);
        this.large = large;
        initViews();
    }

    /**
     * The 0xB3 alpha is 179/255, about 70% opaque white, which dims the part of the icon it
     * covers.
     */
    private Drawable createFillBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0xB3FFFFFF);
        return gradientDrawable;
    }

    /**
     * Appends a "%" sized at 8dip (the true flag means dip units) so it is smaller than the 12sp
     * digits. For example, "40" becomes "40%".
     */
    private SpannableStringBuilder buildPercentText(String percentStr) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(percentStr);

        SpannableString percentSpan = new SpannableString("%");
        percentSpan.setSpan(
                new AbsoluteSizeSpan(8, true),
                0,
                percentSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        ssb.append(percentSpan);
        return ssb;
    }

    private void initViews() {
        // Clears any existing children first, so the view is always rebuilt from an empty state.
        removeAllViews();

        final float density = AchievementDialogManager.density;

        final int height = DensityUtils.dp(density, 108);
        final int largeHeight = DensityUtils.dp(density, 136);

        // The badge is 178x136dp when large and 150x108dp otherwise.
        this.setLayoutParams(new LayoutParams(
                DensityUtils.dp(density, large ? 178 : 150),
                large ? largeHeight : height));

        iconView = new ImageView(getContext());
        final int iconSize = DensityUtils.dp(density, large ? 100 : 72);
        // iconView and both cover images share this object, so the overlays line up with the icon
        // exactly. Changing iconLayoutParams moves all three. progressFill copies its top margin and gravity.
        LayoutParams iconLayoutParams = new LayoutParams(iconSize, iconSize);
        iconLayoutParams.topMargin = DensityUtils.dp(density, 21);
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconLayoutParams);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        highlightCover = new ImageView(getContext());
        highlightCover.setLayoutParams(iconLayoutParams);
        highlightCover.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_icon_highlight_cover"));

        hexagonCover = new ImageView(getContext());
        hexagonCover.setLayoutParams(iconLayoutParams);
        hexagonCover.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_icon_hexagon_cover"));

        crownView = new ImageView(getContext());
        crownView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_full_crown"));
        // The crown is a 14dp square pinned to the top-end corner, 13dp down and 47dp in from the
        // right edge.
        LayoutParams crownLayoutParams = new LayoutParams(DensityUtils.dp(density, 14), DensityUtils.dp(density, 14));
        crownLayoutParams.gravity = Gravity.TOP | Gravity.END;
        final int margin = DensityUtils.dp(density, 13);
        crownLayoutParams.topMargin = margin;
        crownLayoutParams.rightMargin = DensityUtils.dp(density, 47);
        crownView.setLayoutParams(crownLayoutParams);

        // Starts at height 0. bind sets the real height from the bean's progress.
        progressFill = new View(getContext());
        LayoutParams progressFillLayoutParams =
                new LayoutParams(
                        iconSize,
                        0
                );
        progressFillLayoutParams.topMargin = iconLayoutParams.topMargin;
        progressFillLayoutParams.gravity = iconLayoutParams.gravity;
        progressFill.setLayoutParams(progressFillLayoutParams);
        progressFill.setBackground(createFillBackground());

        progressBubble = new ImageView(getContext());
        LayoutParams bubbleLayoutParams =
                new LayoutParams(
                        DensityUtils.dp(density, 34),
                        DensityUtils.dp(density, 34)
                );

        bubbleLayoutParams.gravity = Gravity.TOP | Gravity.END;
        bubbleLayoutParams.topMargin = DensityUtils.dp(density, 9);

        progressBubble.setLayoutParams(bubbleLayoutParams);
        progressBubble.setImageResource(
                DensityUtils.getDrawableRes(getContext(), "ic_achievement_progress_bubble")
        );
        progressBubble.setVisibility(View.GONE);

        progressText = new TextView(getContext());
        // Shares the bubble's params object, so the text sits exactly over the bubble image and is
        // centred inside it.
        progressText.setLayoutParams(bubbleLayoutParams);

        progressText.setTextColor(Color.WHITE);
        progressText.setTextSize(12f);
        progressText.setGravity(Gravity.CENTER);

        progressText.setIncludeFontPadding(false);
        progressText.setVisibility(View.GONE);

        leavesView = new ImageView(getContext());
        LayoutParams leavesViewLayoutParams =
                new LayoutParams(large ? largeHeight : height, DensityUtils.dp(density, 45));
        leavesViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        leavesViewLayoutParams.bottomMargin = DensityUtils.dp(density, large ? 17 : 13);
        leavesView.setLayoutParams(leavesViewLayoutParams);
        leavesView.setImageResource(DensityUtils.getDrawableRes(getContext(), large ? "ic_achievement_leaves_detail" : "ic_achievement_leaves"));
        leavesView.setVisibility(View.GONE);

        levelView = new ImageView(getContext());
        levelView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams levelViewLayoutParams =
                new LayoutParams(height, DensityUtils.dp(density, 30));
        levelViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        if (large) {
            levelViewLayoutParams.bottomMargin = DensityUtils.dp(density, 3);
        }
        levelView.setLayoutParams(levelViewLayoutParams);

        LinearLayout rarityView = new LinearLayout(getContext());
        LayoutParams rarityViewLayoutParams =
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp(density, 20));
        rarityViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        rarityViewLayoutParams.bottomMargin = DensityUtils.dp(density, large ? 10 : 7);
        rarityView.setLayoutParams(rarityViewLayoutParams);
        rarityView.setGravity(Gravity.CENTER);

        rarityLeftView = new ImageView(getContext());
        LayoutParams rarityLeftViewLayoutParams =
                new LayoutParams(DensityUtils.dp(density, 18), DensityUtils.dp(density, 18));
        rarityLeftView.setLayoutParams(rarityLeftViewLayoutParams);

        rarityLeftView.setScaleType(ImageView.ScaleType.FIT_XY);

        rarityRightView = new ImageView(getContext());
        // Reuses the left ornament's 18dp square params.
        rarityRightView.setLayoutParams(rarityLeftViewLayoutParams);
        rarityRightView.setScaleType(ImageView.ScaleType.FIT_XY);

        rarityText = new TextView(getContext());

        rarityText.setTextColor(Color.WHITE);
        rarityText.setTextSize(10f);
        // setLetterSpacing exists only from API 21 (Lollipop), so older devices keep the default
        // spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rarityText.setLetterSpacing(-0.1f);
        }
        final int padding = DensityUtils.dp(density, 2);
        rarityText.setPadding(padding, 0, padding, 0);

        rarityView.addView(rarityLeftView);
        rarityView.addView(rarityText);
        rarityView.addView(rarityRightView);

        // Children added later draw above earlier ones. The bubble and its text go in first, under
        // the icon and covers. The fill goes above the covers so it tints them, and the crown,
        // leaves, level and rarity ribbon are drawn last.
        addView(progressBubble);
        addView(progressText);

        addView(iconView);
        addView(highlightCover);
        addView(hexagonCover);

        addView(progressFill);

        addView(crownView);
        addView(leavesView);
        addView(levelView);
        addView(rarityView);

    }

    /**
     * Levels 1 to 4 each set their own level image, ornaments and label; only level 4 shows the
     * leaves. Any other value, including the -1 that bind uses for hidden achievements, clears all
     * of them.
     */
    private void applyRarity(int level) {
        final float density = AchievementDialogManager.density;
        final String longestLabel = "tds_achievement_string_rarity_uncommon";
        final float maxWidth = DensityUtils.dp(density, 70);
        // Shrink the label text until the longest rarity label fits.
        while (rarityText.getPaint().measureText(DensityUtils.getStringByName(getContext(), longestLabel)) > maxWidth) {
            // getTextSize is in pixels, so the new size is set with COMPLEX_UNIT_PX. Each pass
            // drops about 2px, with any fractional part truncated by the int cast.
            int textSize = (int) rarityText.getTextSize() - 2;
            rarityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        switch (level) {
            case 1:
                levelView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_level_common"));
                rarityLeftView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_rarity_common_left"));
                rarityText.setText(DensityUtils.getStringByName(getContext(), "tds_achievement_string_rarity_common"));
                rarityRightView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_rarity_common_right"));
                leavesView.setVisibility(View.GONE);
                break;
            case 2:
                levelView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_level_uncommon"));
                rarityLeftView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_rarity_uncommon_left"));
                rarityText.setText(DensityUtils.getStringByName(getContext(), "tds_achievement_string_rarity_uncommon"));
                rarityRightView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_rarity_uncommon_right"));
                leavesView.setVisibility(View.GONE);
                break;
            case 3:
                levelView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_level_rare"));
                rarityLeftView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_rarity_rare_left"));
                rarityText.setText(DensityUtils.getStringByName(getContext(), "tds_achievement_string_rarity_rare"));
                rarityRightView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_rarity_rare_right"));
                leavesView.setVisibility(View.GONE);
                break;
            case 4:
                levelView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_level_ultra_rare"));
                rarityLeftView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_rarity_ultrarare_left"));
                rarityText.setText(DensityUtils.getStringByName(getContext(), "tds_achievement_string_rarity_ultra_rare"));
                rarityRightView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_rarity_ultrarare_right"));
                leavesView.setVisibility(View.VISIBLE);
                break;
            default:
                levelView.setImageDrawable(null);
                rarityLeftView.setImageDrawable(null);
                rarityText.setText("");
                rarityRightView.setImageDrawable(null);
                leavesView.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * A null bean is ignored, and the previous state stays shown.
     */
    public void bind(TapAchievementBean bean) {
        if (bean == null) return;
        int level = -1;
        // For hidden achievements, level stays -1, so applyRarity clears the ribbon and the
        // placeholder icon is shown.
        if (bean.isFullReached() || bean.isVisible()) {
            highlightCover.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getContext()).loadPath(bean.getAchieveIcon()).placeholderRes(
                    DensityUtils.getDrawableRes(getContext(), "ic_achievement_icon_placeholder")
            ).into(iconView);
            level = bean.getStats().getLevel();
        } else {
            highlightCover.setVisibility(View.GONE);
            iconView.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_icon_invisible"));
        }
        applyRarity(level);

        // Full achievements get the hexagon cover and the crown; others get the round cover and no
        // crown.
        if (bean.isFullAchievement()) {
            crownView.setVisibility(View.VISIBLE);
            hexagonCover.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_icon_hexagon_cover"));
        } else {
            crownView.setVisibility(View.GONE);
            hexagonCover.setImageResource(DensityUtils.getDrawableRes(getContext(), "ic_achievement_icon_round_cover"));
        }
        hexagonCover.setVisibility(View.VISIBLE);
        // The bubble shows only for visible, not fully reached achievements that have more than
        // one step and at least one step reached.
        boolean showProgress =
                bean.isVisible()
                        && !bean.isFullReached()
                        && bean.getStep() > 1
                        && bean.getReachedStep() > 0;

        if (showProgress) {
            progressBubble.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressBubble.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
        if (bean.isVisible()) {
            progressFill.setVisibility(View.VISIBLE);
        } else {
            progressFill.setVisibility(View.GONE);
        }

        int reached = bean.getReachedStep();
        int total = bean.getStep();
        // Integer percent, truncated toward zero. For example, 2 of 3 steps gives 200 / 3 = 66. It
        // is computed even when the bubble is hidden.
        String percent = String.valueOf((reached * 100) / total);

        progressText.setText(
                buildPercentText(percent)
        );
        // The fill's maximum is 59dp (small) or 85dp (large), which is shorter than the 72dp or
        // 100dp icon.
        int maxHeight = DensityUtils.dp(AchievementDialogManager.density, large ? 85 : 59);

        LayoutParams layoutParams = (LayoutParams) progressFill.getLayoutParams();

        // The fill covers the part of the icon that is not yet reached.
        if (reached == 0) {
            // With nothing reached, the fill covers the full icon size.
            layoutParams.height = DensityUtils.dp(AchievementDialogManager.density, large ? 100 : 72);
        } else {
            // Multiplying before dividing keeps integer precision. For example, if 59dp is 177px,
            // with 4 steps and 1 reached the height is 177 * 3 / 4 = 132px. When every step is
            // reached, the height is 0.
            layoutParams.height = maxHeight * (total - reached) / total;
        }
        // The params object was changed in place. Setting it again makes the view lay out with the
        // new height.
        progressFill.setLayoutParams(layoutParams);
    }
}
