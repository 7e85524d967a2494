/*
 * Defines page identifiers, display titles, and the appear and disappear action strings. Each
 * group has its own lint annotation, so a title is flagged where an identifier is expected.
 */
package app.authorization.constants;

import androidx.annotation.StringDef;

/**
 * 页面类型常量
 *
 */
public interface PageConstants {

  @StringDef({
      WEB_AUTHORIZATION_PAGE,
      TAPTAP_CLIENT_AUTHORIZATION_PAGE,
      CLOUD_PLAY_AUTHORIZATION_TYPE,
      GAME_PAGE
  })
  @interface PageTypeAnnotation {
  }

  /**
   * The titles are Chinese text, unlike the ASCII identifier strings above.
   */
  @StringDef({WEB_TITLE, CLIENT_TITLE, CLOUD_PLAY_TITLE, GAME_TITLE})
  @interface PageAnnotation {
  }

  /**
   * Only these two values are valid page-state actions.
   */
  @StringDef({APPEAR_ACTION, DISAPPEAR_ACTION})
  @interface PageStateAnnotation {
  }

  static final String WEB_AUTHORIZATION_PAGE = "page_taptap_authorization_web";
  static final String TAPTAP_CLIENT_AUTHORIZATION_PAGE = "page_taptap_authorization_taptap_client";
  static final String CLOUD_PLAY_AUTHORIZATION_TYPE = "taptap_authorization_cloud_play";
  static final String GAME_PAGE = "page_game";
  static final String WEB_TITLE = "TapTap网页授权";
  static final String CLIENT_TITLE = "TapTap客户端";
  static final String CLOUD_PLAY_TITLE = "云玩";
  static final String GAME_TITLE = "游戏";
  static final String APPEAR_ACTION = "appear";
  static final String DISAPPEAR_ACTION = "disappear";
}
