/*
 * Builds the page part of a tracker event. Chained setters store the page id, page name and
 * action, and toMap emits them under page_id, page_name and action through EventBuilder.putIfSet,
 * so null or empty values are omitted. Each setter returns this, so calls can chain in any order,
 * and a later call overwrites an earlier one.
 */
package common.tracker.event;

import app.tracker.event.ParamsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The page an event happens on; unset parts are left out of toMap.
 */
public class PageInfoBuilder implements ParamsProvider {
  private String pageId;
  private String pageName;
  private String action;

  public PageInfoBuilder pageId(String pageId) {
    this.pageId = pageId;
    return this;
  }

  public PageInfoBuilder pageName(String pageName) {
    this.pageName = pageName;
    return this;
  }

  public PageInfoBuilder action(String action) {
    this.action = action;
    return this;
  }

  @Override public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    EventBuilder.putIfSet(map, "page_id", pageId);
    EventBuilder.putIfSet(map, "page_name", pageName);
    EventBuilder.putIfSet(map, "action", action);
    return map;
  }
}
