/*
 * Backs a RecyclerView of achievement rows: each AchievementItem's type picks the holder and view
 * built in onCreateViewHolder, and onBindViewHolder fills that view from the item. update replaces
 * the whole list and stores the status strings that every detail dialog opened from a card will
 * show. A tap on an achievement card opens an AchievementDialog for that card's bean. The dialog
 * field ensures a second tap does nothing while the first dialog is still on screen.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.tds.achievement.TapAchievementBean;

import app.util2.WindowUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * View types (AchievementItem.TYPE_*): PROGRESS is a landing progress row, ACHIEVEMENT an
 * achievement card, DIVIDER a locked state and LAYOUT a card placeholder.
 */
class AchievementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter. update copies the caller's elements into it, so later changes to the
     * caller's list do not reach the adapter until update is called again.
     */
    private List<AchievementItem> items = new ArrayList<>();
    /**
     * Passed to the constructor of every view made in onCreateViewHolder, so all rows use the same
     * size variant.
     */
    private boolean large;
    /**
     * The most recently opened detail dialog, kept only so the click handler can tell whether it
     * is still showing.
     */
    private AchievementDialog dialog;
    /**
     * Two strings filled into the dialog's status line. It stays null until update is first
     * called.
     */
    private Pair<String, String> statusPair;

    public AchievementAdapter(boolean large) {
        this.large = large;
    }

    /**
     * There is no diffing: notifyDataSetChanged makes the RecyclerView rebind every visible row
     * after each call.
     */
    public void update(List<AchievementItem> all, Pair<String, String> statusPair) {
        this.statusPair = statusPair;
        items.clear();
        items.addAll(all);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // TYPE_NONE matches no case in onBindViewHolder or onCreateViewHolder.
        if (items == null || pos > items.size()) return AchievementItem.TYPE_NONE;
        return items.get(pos).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        int type = getItemViewType(pos);
        switch (type) {
            case AchievementItem.TYPE_PROGRESS:
                ((ItemHolder) holder).bind(items.get(pos));
                break;
            case AchievementItem.TYPE_ACHIEVEMENT:
                // Held in a final local so the click listener below opens the bean of this bind,
                // not of a later one.
                final TapAchievementBean bean = items.get(pos).bean;

                ((CardHolder) holder).bind(bean, items.get(pos).style);
                // The listener is replaced on every bind, so a recycled holder opens the dialog
                // for the bean it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While the previous dialog is still visible, a tap does nothing.
                        if (dialog != null && dialog.isShowing()) {
                            return;
                        }
                        // The cast needs the RecyclerView to be inflated with an Activity context.
                        // Any other context type throws ClassCastException here.
                        dialog = new AchievementDialog((Activity) holder.itemView.getContext(), bean, statusPair);
                        // enterFullScreen runs on the window before show, and the other two
                        // WindowUtils calls run after it.
                        WindowUtils.enterFullScreen(dialog.getWindow());
                        dialog.show();
                        WindowUtils.enableImmersiveMode(dialog.getWindow());
                        WindowUtils.exitFullScreen(dialog.getWindow());
                    }
                });
                break;
            case AchievementItem.TYPE_LAYOUT:
                ((SpacerHolder) holder).bind(items.get(pos).style);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case AchievementItem.TYPE_PROGRESS:
                return new ItemHolder(new AchievementLandingView(parent.getContext(), large));
            case AchievementItem.TYPE_ACHIEVEMENT:
                return new CardHolder(new AchievementCardView(parent.getContext(), large));
            case AchievementItem.TYPE_LAYOUT:
                return new SpacerHolder(new CardPlaceholderView(parent.getContext(), large));
            // TYPE_DIVIDER uses SpacerHolder, but onBindViewHolder has no case for it, so the view is
            // never bound. bind acts only on CardPlaceholderView.
            case AchievementItem.TYPE_DIVIDER:
                return new SpacerHolder(new LockedStateView(parent.getContext(), large));
        }
        // Reached for any unlisted type, including TYPE_NONE.
        return null;
    }

    /**
     * Holder for the landing progress row. bind passes the item's current, total and reached
     * values straight to the view.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }

        public void bind(AchievementItem item) {
            ((AchievementLandingView) itemView).setProgress(item.current, item.total, item.reached);
        }
    }

    /**
     * Holder for achievement cards. bind forwards the bean and the item's style to
     * AchievementCardView.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        public CardHolder(View itemView) {
            super(itemView);
        }

        public void bind(TapAchievementBean bean, int style) {
            ((AchievementCardView) itemView).bind(bean, style);
        }
    }

    /**
     * Shared by placeholder and locked-state rows. Only a CardPlaceholderView gets its corners
     * styled.
     */
    static class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }

        public void bind(int style) {
            if (itemView instanceof CardPlaceholderView)
                ((CardPlaceholderView) itemView).applyCorners(style);
        }
    }
}
