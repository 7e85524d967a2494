/*
 * Shows caller content inside a sliding sheet, hosted by a CoordinatorLayout that fills a
 * translucent dialog window. The constructor builds the dim backdrop, the sheet container and its
 * behavior, and wires both ways the dialog is dismissed: a click on the backdrop and the behavior
 * reporting the hidden state. Both setContentView overrides put the caller's view into the sheet
 * instead of the window, so the backdrop layout stays in place.
 */
package sdk.common.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.behavior.BottomSheetBehavior;
import app.ui.behavior.SheetBehaviorBase;

/**
 * A dialog whose content sits in a sheet: from the bottom in portrait, from the right in
 * landscape. Hiding the sheet or touching outside it dismisses the dialog.
 */
public class BottomSheetDialog extends Dialog {
    private final FrameLayout sheet;
    private final SheetBehaviorBase<FrameLayout> behavior;

    public BottomSheetDialog(Activity activity, boolean landscape) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        coordinator.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        coordinator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sheet = new FrameLayout(activity);
        // Clickable so that taps on the sheet are consumed there and never reach the backdrop
        // listener that dismisses.
        sheet.setClickable(true);
        // Landscape uses BottomSheetBehavior, which SheetBehaviorTest drives along the horizontal
        // axis from the right edge; portrait uses the vertical SheetBehaviorBase.
        behavior = landscape ? new BottomSheetBehavior<FrameLayout>(activity, null)
                : new SheetBehaviorBase<FrameLayout>(activity, null);
        behavior.setHideable(true);
        behavior.addBottomSheetCallback(new SheetBehaviorBase.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // State 5 is the hidden state, where the sheet has slid fully out; dismissing then
                // removes the backdrop that would otherwise be left empty.
                if (newState == 5) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // The size follows the slide axis: full height and content width in landscape, full width
        // and content height in portrait.
        CoordinatorLayout.LayoutParams params = landscape
                ? new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setBehavior(behavior);
        coordinator.addView(sheet, params);
        super.setContentView(coordinator);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setContentView(@NonNull View view) {
        // Replaces any earlier content, so the sheet holds one child at a time.
        sheet.removeAllViews();
        sheet.addView(view);
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        sheet.removeAllViews();
        sheet.addView(view, params);
    }

    public SheetBehaviorBase<FrameLayout> getBehavior() {
        return behavior;
    }
}
