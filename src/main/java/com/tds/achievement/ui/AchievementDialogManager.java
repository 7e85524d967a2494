/*
 * Builds and shows a bottom-sheet dialog that lists achievements in a two-span grid, in portrait
 * or landscape. show() assembles the header and grid views, creates the adapter and span lookup,
 * then calls loadAchievements(). loadAchievements() merges the full and per-user achievement lists
 * into the items field and hands them to the adapter. buildRows() gives each grid cell a corner
 * style, reading the landscape flag that show() sets first, and the span lookup reads the same
 * items list. One shared instance is reached through getInstance(), and showDetail() passes a
 * single achievement on to the popup manager.
 */
package com.tds.achievement.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tds.achievement.TapAchievement;
import com.tds.achievement.TapAchievementBean;

import app.util2.DensityUtils;
import app.util2.WindowUtils;
import app.ui.behavior.BottomSheetBehavior;
import sdk.common.core.widget.dialog.BottomSheetDialog;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementDialogManager {

  /**
   * Created lazily on first use through getInstance().
   */
  private static AchievementDialogManager instance;
  /**
   * System display density used for dp-to-px conversions across this package, including
   * AchievementPopView; it is read once when the class loads.
   */
  public static final float density = Resources.getSystem().getDisplayMetrics().density;
  private BottomSheetDialog dialog;
  private AchievementAdapter adapter;

  /**
   * Rebuilt on each loadAchievements() call in this order: progress header, reached cells,
   * optional filler, then divider, unreached cells and filler.
   */
  private List<AchievementItem> items;

  /**
   * Set at the start of show(), before any view or row is built, so buildRows() and the layout
   * both use the orientation of the current call.
   */
  private boolean landscape = false;

  /**
   * Gives each cell an AchievementCardView corner style by position so the adapter can style it.
   * Lists of one or two use LEFT_CORNERS and RIGHT_CORNERS, or TOP_CORNERS and BOTTOM_CORNERS in
   * landscape. Longer lists mark the first, second, start of the last pair, last, and even or odd
   * columns. Six items in portrait give TOP_LEFT, TOP_RIGHT, LEFT, RIGHT, BOTTOM_LEFT,
   * BOTTOM_RIGHT. Five give TOP_LEFT, TOP_RIGHT, LEFT, RIGHT, BOTTOM_LEFT, because index 4 matches
   * the last-pair check before the last-item check.
   */
  private void buildRows(List<TapAchievementBean> achievements) {
    for (int i = 0; i < achievements.size(); i++) {
      int style;
      if (achievements.size() <= 2) {
        style = i == 0
            ? landscape ? AchievementCardView.TOP_CORNERS : AchievementCardView.LEFT_CORNERS
            : landscape ? AchievementCardView.BOTTOM_CORNERS : AchievementCardView.RIGHT_CORNERS;
      } else {
        if (i == 0) {
          style = AchievementCardView.TOP_LEFT;
        } else if (i == 1) {
          style = landscape ? AchievementCardView.BOTTOM_LEFT : AchievementCardView.TOP_RIGHT;
        } else if (i == (achievements.size() % 2 == 0 ? achievements.size() : achievements.size() + 1) - 2) {
          style = landscape ? AchievementCardView.TOP_RIGHT : AchievementCardView.BOTTOM_LEFT;
        } else if (i == achievements.size() - 1) {
          style = AchievementCardView.BOTTOM_RIGHT;
        } else {
          // Remaining cells alternate by index parity: even indexes are the left column, or the
          // top row in landscape.
          style = i % 2 == 0
              ? landscape ? AchievementCardView.TOP_ONLY : AchievementCardView.LEFT
              : landscape ? AchievementCardView.NONE : AchievementCardView.RIGHT;
        }
      }

      items.add(AchievementItem.ofAchievement(achievements.get(i), style));
    }
  }

  /**
   * The outer null test skips locking once the instance exists. The inner test stops a second
   * instance when two threads pass the outer test together.
   */
  public static AchievementDialogManager getInstance() {
    if (instance == null) {
      synchronized (AchievementDialogManager.class) {
        if (instance == null) {
          instance = new AchievementDialogManager();
        }
      }
    }
    return instance;
  }

  private void loadAchievements() {
    List<TapAchievementBean> all = TapAchievement.getLocalAllAchievementList();
    List<TapAchievementBean> saved = TapAchievement.getLocalUserAchievementList();

    List<TapAchievementBean> reached = new ArrayList<>(); // 已达成成就
    Map<String, TapAchievementBean> unreachedById = new LinkedHashMap<>(); //未达成成就

    // Every known achievement is first entered as unreached, keyed by id. LinkedHashMap keeps the
    // order of the full list.
    for (TapAchievementBean a : all) {
      unreachedById.put(a.getAchievementId(), a);
    }

    // User records take priority. A fully reached record moves to reached and leaves the map. A
    // partial record replaces the catalog entry under the same id and keeps its position, because
    // put on an existing key does not reorder the map.
    for (TapAchievementBean s : saved) {
      if (s.isFullReached()) {
        reached.add(s);
        unreachedById.remove(s.getAchievementId());
      } else {
        unreachedById.put(s.getAchievementId(), s);
      }
    }

    List<TapAchievementBean> unreached = new ArrayList<>(unreachedById.values());
    items = new ArrayList<>();
    // The header shows the reached count over the total; for example, 3 reached out of 10 gives
    // ofProgress(3, 10, true).
    items.add(AchievementItem.ofProgress(reached.size(), all.size(), reached.size() > 0));

    buildRows(reached);
    // An odd count leaves the last pair with one cell, so a filler layout item pads it. The first
    // argument is true only when the section holds a single item.
    if (reached.size() % 2 == 1) {
      items.add(AchievementItem.ofLayout(reached.size() == 1, landscape));
    }

    // The divider and the unreached section are added only when at least one achievement is
    // unreached.
    if (unreached.size() != 0) {
      items.add(AchievementItem.ofDivider());
      buildRows(unreached);
      if (unreached.size() % 2 == 1) {
        items.add(AchievementItem.ofLayout(unreached.size() == 1, landscape));
      }
    }

    // The pair carries the reached and total counts as strings, for example ("3", "10").
    adapter.update(items, new Pair<>(String.valueOf(reached.size()), String.valueOf(all.size())));
  }

  public void showDetail(Activity activity, TapAchievementBean bean) {
    AchievementPopupManager.getInstance().show(activity, bean);
  }

  public void show(Activity activity, boolean landscape) {
    this.landscape = landscape;

    // landscape has already been overwritten at this point, even when the call returns here.
    if (dialog != null && dialog.isShowing()) {
      return;
    }

    dialog = new BottomSheetDialog(activity, landscape);
    LinearLayout contentView = new LinearLayout(activity);
    contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    contentView.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.WHITE);
    // 16 dp corner radius for the header background.
    int r = DensityUtils.dpToPx(density, 16);

    if (landscape) {
      // Radii come in x/y pairs per corner, in the order top-left, top-right, bottom-right,
      // bottom-left. Landscape rounds the left corners, and portrait rounds the top corners.
      background.setCornerRadii(new float[]{r, r, 0, 0, 0, 0, r, r});
    } else {
      background.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
    }

    // Header holding the close button. In landscape it is a column to the left of the grid; in
    // portrait it is a row above it.
    FrameLayout container = new FrameLayout(activity);

    container.setLayoutParams(landscape ? new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT) : new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    container.setBackground(background);

    ImageView closeView = new ImageView(activity);
    int size = DensityUtils.dpToPx(density, 44);
    int closePadding = DensityUtils.dpToPx(density, 12);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);

    // A 44 dp square with 12 dp padding on each side leaves 20 dp for the icon, pinned to the
    // right.
    params.gravity = Gravity.RIGHT;
    closeView.setLayoutParams(params);
    closeView.setPadding(closePadding, closePadding, closePadding, closePadding);
    closeView.setImageResource(DensityUtils.getDrawableId(activity, "ic_achievement_close"));
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the field when clicked, so it dismisses whichever dialog the field holds at that
        // time.
        dialog.dismiss();
      }
    });

    container.addView(closeView);
    contentView.addView(container);

    final RecyclerView recyclerView = new RecyclerView(activity);
    recyclerView.setBackgroundColor(Color.WHITE);
    recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    int padding = DensityUtils.dpToPx(density, 10);

    if (landscape) {
      // Landscape drops the left padding because the grid sits beside the header column. Portrait
      // drops the top padding because the grid sits under the header row.
      recyclerView.setPadding(0, padding, padding, padding);

      dialog.dismiss();
    } else {
      recyclerView.setPadding(padding, 0, padding, padding);
    }

    recyclerView.setClipToPadding(false);
    recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Two spans: two columns scrolling vertically in portrait, or two rows scrolling sideways in
    // landscape.
    GridLayoutManager layoutManager = landscape?
        new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false)
                    :new GridLayoutManager(activity, 2);
    // Progress and divider cells take both spans. Before items exist, only position 0 (the progress
    // item) does.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        if (items != null && position <= items.size()) {
          int type = items.get(position).type;
          return type == AchievementItem.TYPE_PROGRESS || type == AchievementItem.TYPE_DIVIDER ? 2 : 1;
        } else {
          return position == 0 ? 2 : 1;
        }
      }
    });
    recyclerView.setLayoutManager(layoutManager);
    // A new adapter is made on every show(), so loadAchievements() below updates the one just
    // attached.
    adapter = new AchievementAdapter(landscape);
    recyclerView.setAdapter(adapter);

    contentView.addView(recyclerView);

    dialog.setContentView(contentView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    // Peek height is the screen height minus 80 dp.
    dialog.getBehavior().setPeekHeight(
        DensityUtils.getScreenHeight(activity) - DensityUtils.dpToPx(density, 80));
    dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(View bottomSheet, int newState) {
      }

      @Override
      public void onSlide(View bottomSheet, float slideOffset) {
        // When fully expanded (offset 1), the header becomes plain white without rounded corners.
        // Any other offset restores the rounded background.
        if (slideOffset == 1) {
          container.setBackgroundColor(Color.WHITE);
        } else {
          container.setBackground(background);
        }
      }
    });

    // Must run after the adapter is created, because it ends with adapter.update().
    loadAchievements();

    WindowUtils.enterFullScreen(dialog.getWindow());
    dialog.show();
    WindowUtils.enableImmersiveMode(dialog.getWindow());
    WindowUtils.exitFullScreen(dialog.getWindow());
  }
}
