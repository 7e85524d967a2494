/*
 * Queues achievement notices and shows them one at a time in a single PopupWindow, pinned 24dp
 * below the top of the activity's decor view. show() adds the bean to the queue, and if the window
 * is not yet showing, it sizes and shows the window and starts the enter animation. After that,
 * AchievementPopView drives the sequence through two callbacks. onDismiss swaps in the next queued
 * bean or starts hiding. onHidden replays the entry if more beans are waiting, and otherwise
 * closes the window. The popup view and the window are created on the first show() and kept by the
 * shared instance.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tds.achievement.TapAchievementBean;

import app.util2.DensityUtils;

import java.util.LinkedList;

/**
 * @Description 达成提示弹窗控制
 */

class AchievementPopupManager implements AchievementPopView.PopupListener {

    private PopupWindow popupWindow;
    private AchievementPopView popupView;
    /**
     * Created lazily by getInstance, so all callers share one queue and one window.
     */
    private static AchievementPopupManager instance;
    private LinkedList<TapAchievementBean> queue = new LinkedList<>();

    public static AchievementPopupManager getInstance() {
        if (instance == null) {
            synchronized (AchievementPopupManager.class) {
                if (instance == null) {
                    instance = new AchievementPopupManager();
                }
            }
        }
        return instance;
    }

    public AchievementPopupManager() {
    }

    @Override
    public void onDismiss() {
        // pop() removes and returns the head of the queue, so each queued bean is handed over
        // once.
        if (queue.size() > 0) {
            popupView.replaceAchievement(queue.pop());
        } else {
            popupView.hide();
        }
    }

    @Override
    public void onHidden() {
        if (queue.size() > 0) {
            popupView.playEnterAnimation();
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        if (popupWindow == null) {
            return;
        }
        popupWindow.dismiss();
    }

    /**
     * The width is 180dp, widened to the measured pop title plus 45dp when the title is longer.
     * For example, a title measuring 150dp of text gives 195dp.
     */
    public void show(Activity activity, TapAchievementBean achievement) {
        queue.add(achievement);
        TextView textView = new TextView(activity);
        textView.setTextSize(12);
        textView.setText(DensityUtils.getString(activity, "tds_achievement_string_pop_title"));
        int width = DensityUtils.dp2px(AchievementDialogManager.density, 180);
        int titleWidth = (int) (textView.getPaint().measureText(DensityUtils.getString(activity, "tds_achievement_string_pop_title")) + DensityUtils.dp2px(AchievementDialogManager.density, 45));
        width = Math.max(width, titleWidth);
        View parent = activity.getWindow().getDecorView();
        if (popupView == null) {
            popupView = new AchievementPopView(activity, width);
            popupView.setListener(this);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(DensityUtils.dp2px(AchievementDialogManager.density, 40));
            popupWindow.setContentView(popupView);
        }
        // Width changes only while the window is hidden. A popup already on screen keeps its size,
        // and a later call just leaves its bean in the queue.
        if (!popupWindow.isShowing()) {
            popupWindow.setWidth(width);
            if (width != popupView.getPopupWidth()) {
                popupView.setPopupWidth(width);
            }
        }
        if (!popupWindow.isShowing()) {

            popupWindow.showAtLocation(
                    parent, Gravity.TOP, 0, DensityUtils.dp2px(AchievementDialogManager.density, 24));
            popupView.playEnterAnimation();
        }
    }
}
