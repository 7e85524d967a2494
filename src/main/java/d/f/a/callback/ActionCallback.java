/*
 * Callback pair that reports when a dialog is shown and when it is dismissed.
 */
package d.f.a.callback;

/**
 * Description : 弹窗展示隐藏回调
 */

public interface ActionCallback {
    void onShow();
    void onDismiss();
}
