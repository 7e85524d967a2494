/*
 * Shows a pill-shaped toast that announces an achievement through chained animations.
 * playEnterAnimation() resets to a small circle showing a default logo and title, scales it up,
 * then widens it to full width while fading in the title. When that set ends, a one-second timer
 * calls listener.onDismiss(). replaceAchievement() shrinks the current icon and title, then
 * showAchievement() loads the new content, grows it back and starts the timer again. hide()
 * shrinks everything and reports onHidden() when it finishes.
 */
package com.tds.achievement.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.achievement.TapAchievementBean;

import app.util2.DensityUtils;
import app.image.RoundedImageView;

class AchievementPopView extends FrameLayout {

  /**
   * Start delay of the widening step, counted from the end of the scale-up.
   */
  private static final int SHOW_DELAY_MS = 300;
  private static final int ENTER_DURATION_MS = 300;
  private static final int EXPAND_DURATION_MS = 200; // 展开到高度和宽度
  private static final int SHOW_ICON_DURATION_MS = 200; // 图标和文字的尺寸, 支持替换过程中执行动画
  private static final int SHOW_TITLE_DURATION_MS = 200; // 标题文字的透明度
  private static final int HIDE_DURATION_MS = 300; // 消失

  /**
   * Wait after a show or replace animation ends before onDismiss fires.
   */
  private static final int DISMISS_DELAY_MS = 1000;

  private LinearLayout contentLayout;
  private View background;
  private RoundedImageView iconView;
  private TextView titleView;
  /**
   * Pill height, 40 dp. It is also the corner radius and the collapsed width, so the collapsed
   * shape is a circle.
   */
  int height;
  /**
   * Expanded width in px: 180 dp by default, or the caller's value.
   */
  int width;

  private PopupListener listener;

  public AchievementPopView(Context context) {
    super(context);

    height = DensityUtils.dpToPx(AchievementDialogManager.density, 40);
    width = DensityUtils.dpToPx(AchievementDialogManager.density, 180);

    initViews();
  }

  /**
   * width is used as given, in pixels, with no dp conversion.
   */
  public AchievementPopView(Context context, int width) {
    super(context);

    height = DensityUtils.dpToPx(AchievementDialogManager.density, 40);
    this.width = width;

    initViews();
  }

  private void initViews() {
    // Child views are rebuilt from scratch so that setPopupWidth() can call this again with a new
    // width.
    removeAllViews();

    final Context context = getContext();

    setLayoutParams(new LayoutParams(width, height));

    background = new View(context);
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(Color.BLACK);
    // The radius is the full height, which is more than half of it, so the short sides are fully
    // rounded.
    shape.setCornerRadius(height);
    background.setBackground(shape);

    contentLayout = new LinearLayout(context);
    contentLayout.setPadding(
        DensityUtils.dpToPx(AchievementDialogManager.density, 7), 0,
        DensityUtils.dpToPx(AchievementDialogManager.density, 7), 0);
    contentLayout.setGravity(Gravity.CENTER_VERTICAL);

    final int iconSize = DensityUtils.dpToPx(AchievementDialogManager.density, 26);
    iconView = new RoundedImageView(context, iconSize);
    iconView.setLayoutParams(new LayoutParams(iconSize, iconSize));
    contentLayout.addView(iconView);

    titleView = new TextView(context);
    titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    titleView.setTextColor(Color.WHITE);
    titleView.setTextSize(12);
    titleView.setPadding(DensityUtils.dpToPx(AchievementDialogManager.density, 4), 0, 0, 0);
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setAlpha(0);
    contentLayout.addView(titleView);

    // Needs background, contentLayout, iconView and titleView to already exist, so it runs after
    // they are built.
    resetViews();

    addView(background);
    addView(contentLayout);
  }

  /**
   * Second half of a replace: sets the new icon and title, grows the icon and fades in the title
   * from 0 to 1 over 200 ms, then starts the dismiss timer when done.
   */
  private void showAchievement(TapAchievementBean achievement) {
    iconView.setImageUrl(achievement.getAchieveIcon());
    titleView.setText(achievement.getTitle());

    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1).setDuration(SHOW_ICON_DURATION_MS);
    scaleAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float f = (float) animation.getAnimatedValue();
            iconView.setScaleX(f);
            iconView.setScaleY(f);
            titleView.setAlpha(f);
          }
        });
    scaleAnimator.addListener(
        new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            startDismissTimer();
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }
        });
    scaleAnimator.start();
  }

  private void resetViews() {
    // Collapses both layers to a height-by-height square in the centre. Both views share one
    // params object, and the widening animation relies on that to resize both at once.
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(height, height);
    layoutParams.gravity = Gravity.CENTER;
    background.setLayoutParams(layoutParams);
    contentLayout.setLayoutParams(layoutParams);

    background.setScaleX(1);
    background.setScaleY(1);

    // The default logo drawable and the title string below are looked up by resource name through
    // DensityUtils.
    iconView.setDefaultImageResId(DensityUtils.getDrawableId(getContext(), "ic_achievement_pop_logo"));
    iconView.setImageUrl("");
    iconView.setScaleX(1);
    iconView.setScaleY(1);

    titleView.setText(DensityUtils.getStringResource(getContext(), "tds_achievement_string_pop_title"));
    titleView.setAlpha(0);
  }

  /**
   * A new timer is made on each call. Its interval equals its duration, so onFinish fires once
   * after 1000 ms and ticks do nothing.
   */
  private void startDismissTimer() {
    CountDownTimer countDownTimer =
        new CountDownTimer(DISMISS_DELAY_MS, DISMISS_DELAY_MS) {
          @Override
          public void onTick(long millisUntilFinished) {
          }

          @Override
          public void onFinish() {
            if (listener != null) {
              listener.onDismiss();
            }
          }
        };
    countDownTimer.start();
  }

  /**
   * percent runs from 100 to 0 over 300 ms. The background scales linearly, the icon shrinks only
   * over the top fifth, and the title fades over the top half. At 90 the background is 0.9, the
   * icon (90-80)/20 = 0.5 and the title (90-50)/50 = 0.8. At 70 the icon is already 0 and the
   * title is 0.4.
   */
  public void hide() {
    ValueAnimator hideAnimator = ValueAnimator.ofInt(100, 0).setDuration(HIDE_DURATION_MS);
    hideAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            int percent = (int) animation.getAnimatedValue();
            background.setScaleX(percent / 100f);
            background.setScaleY(percent / 100f);
            if ((percent - 80) <= 0) {
              iconView.setScaleX(0);
              iconView.setScaleY(0);
            } else {
              iconView.setScaleX((percent - 80) / 20f);
              iconView.setScaleY((percent - 80) / 20f);
            }
            if ((percent - 50) <= 0) {
              titleView.setAlpha(0);
            } else {
              titleView.setAlpha((percent - 50) / 50f);
            }
          }
        });
    hideAnimator.addListener(
        new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            if (listener != null) {
              listener.onHidden();
            }
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }
        });
    hideAnimator.start();
  }

  public int getPopupWidth() {
    return width;
  }

  /**
   * Rebuilds every child view at the new width, which also resets the icon and title to their
   * defaults.
   */
  public void setPopupWidth(int width) {
    this.width = width;
    initViews();
  }

  public void setListener(PopupListener listener) {
    this.listener = listener;
  }

  /**
   * Shrinks the icon and fades the title from 1 to 0 over 300 ms, then showAchievement() swaps the
   * content. The dismiss timer starts only after that growth ends.
   */
  public void replaceAchievement(TapAchievementBean achievement) {
    ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1, 0).setDuration(ENTER_DURATION_MS);
    shrinkAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float f = (float) animation.getAnimatedValue();
            iconView.setScaleX(f);
            iconView.setScaleY(f);
            titleView.setAlpha(f);
          }
        });
    shrinkAnimator.addListener(
        new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            showAchievement(achievement);
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }
        });
    shrinkAnimator.start();
  }

  public void playEnterAnimation() {
    // Resets first, so each run starts from the collapsed circle, the default logo and a hidden
    // title.
    resetViews();

    AnimatorSet animatorSet = new AnimatorSet();
    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1).setDuration(EXPAND_DURATION_MS);
    scaleAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float f = (float) animation.getAnimatedValue();
            background.setScaleX(f);
            background.setScaleY(f);
            contentLayout.setScaleX(f);
            contentLayout.setScaleY(f);
          }
        });

    ObjectAnimator titleAlphaAnimator =
        ObjectAnimator.ofFloat(titleView, "alpha", 0, 1).setDuration(SHOW_TITLE_DURATION_MS);

    // Width grows from height to width in px, for example from 40 dp to 180 dp at the default
    // sizes.
    ValueAnimator expandAnimator = ValueAnimator.ofInt(height, width).setDuration(EXPAND_DURATION_MS);
    expandAnimator.setStartDelay(SHOW_DELAY_MS);
    expandAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

            // This object is the one resetViews() set on both views, so applying it to both widens
            // the background and the content together.
            layoutParams.width = (int) animation.getAnimatedValue();
            contentLayout.setLayoutParams(layoutParams);
            background.setLayoutParams(layoutParams);
          }
        });

    // The scale runs 0 to 1 for 200 ms first. Then the title fade and the widening start together,
    // with the widening held a further 300 ms, so the set ends about 200 + 300 + 200 = 700 ms
    // after starting.
    animatorSet
        .play(titleAlphaAnimator)
        .with(expandAnimator)
        .after(scaleAnimator);

    animatorSet.addListener(
        new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            startDismissTimer();
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }
        });

    animatorSet.start();
  }

  /**
   * Owner callbacks: onDismiss after the display time ends, and onHidden after hide() finishes.
   */
  interface PopupListener {

    void onHidden();

    void onDismiss();
  }
}
