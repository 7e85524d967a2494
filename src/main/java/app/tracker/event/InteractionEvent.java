/*
 * Builds a one-entry tracking parameter map for a user action on a content item. A fluent setter
 * picks the action and the target id. toMap turns the stored action code into its name and uses
 * that name as the key, so each instance reports at most one action.
 */
package app.tracker.event;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class InteractionEvent implements ParamsProvider {

  private String targetId = "";
  /**
   * -1 marks that no action has been set; toMap then finds no name and returns an empty map.
   */
  private @ActionSourceAnnotation int actionType = -1;

  @Override public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();

    String actionSource = "";
    switch (actionType) {
      case CLICK_TYPE:
        actionSource = CLICK_NAME;
        break;
      case LIKE_TYPE:
        actionSource = LIKE_NAME;
        break;
      case COMMENT_TYPE:
        actionSource = COMMENT_NAME;
        break;
      case COLLECT_TYPE:
        actionSource = COLLECT_NAME;
        break;
      case IMPRESSION_TYPE:
        actionSource = IMPRESSION_NAME;
        break;
      default:
        break;
    }

    // Both the name and the id must be non-empty, so a null or empty content id also yields an
    // empty map. Example: click("42").toMap() gives {"click": "42"}.
    if (!TextUtils.isEmpty(actionSource) && !TextUtils.isEmpty(targetId)) {
      map.put(actionSource, targetId);
    }

    return map;
  }

  /**
   * Every setter overwrites both fields, so only the last call in a chain is reported.
   */
  public InteractionEvent click(String contentId) {
    targetId = contentId;
    actionType = CLICK_TYPE;
    return this;
  }

  public InteractionEvent like(String contentId) {
    targetId = contentId;
    actionType = LIKE_TYPE;
    return this;
  }

  public InteractionEvent comment(String contentId) {
    targetId = contentId;
    actionType = COMMENT_TYPE;
    return this;
  }

  public InteractionEvent collect(String contentId) {
    targetId = contentId;
    actionType = COLLECT_TYPE;
    return this;
  }

  public InteractionEvent impression(String contentId) {
    targetId = contentId;
    actionType = IMPRESSION_TYPE;
    return this;
  }

  @IntDef({CLICK_TYPE, LIKE_TYPE, COMMENT_TYPE, COLLECT_TYPE, IMPRESSION_TYPE}) @Retention(
      RetentionPolicy.SOURCE) public @interface ActionSourceAnnotation {
  }

  public static final int CLICK_TYPE = 0;
  public static final int LIKE_TYPE = 1;
  public static final int COMMENT_TYPE = 2;
  public static final int COLLECT_TYPE = 3;
  public static final int IMPRESSION_TYPE = 4;

  public static final String CLICK_NAME = "click";
  public static final String LIKE_NAME = "like";
  public static final String COMMENT_NAME = "comment";
  public static final String COLLECT_NAME = "collect";
  public static final String IMPRESSION_NAME = "impression";
}
