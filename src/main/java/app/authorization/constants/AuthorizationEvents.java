/*
 * Holds the string values for authorization and login tracking events and for authorization
 * channel types. Each group has its own lint-checked annotation, so an annotated String parameter
 * accepts only the listed values. Interface fields are implicitly public, static and final.
 */
package app.authorization.constants;

import androidx.annotation.StringDef;

/**
 * 授权事件常量
 *
 */
public interface AuthorizationEvents {

  /**
   * Lint flags any argument to a parameter with this annotation that is not one of these twelve
   * event strings. All of them are compile-time constants, as StringDef requires.
   */
  @StringDef({
      AUTHORIZATION_START_EVENT,
      AUTHORIZATION_OPEN_EVENT,
      AUTHORIZATION_BACK_EVENT,
      AUTHORIZATION_TOKEN_EVENT,
      AUTHORIZATION_PROFILE_EVENT,
      AUTHORIZATION_SUCCESS_EVENT,
      AUTHORIZATION_FAIL_EVENT,
      AUTHORIZATION_CANCEL_EVENT,
      TDS_LOGIN_START_EVENT,
      TDS_LOGIN_SUCCESS_EVENT,
      TDS_LOGIN_FAIL_EVENT,
      TDS_LOGIN_CANCEL_EVENT
  })
  @interface  AuthActionAnnotation {
  }

  /**
   * These are the allowed channel types, including a fallback value for an undetermined type.
   */
  @StringDef({TAPTAP_TYPE, WEBVIEW_TYPE, CLOUD_PLAY_TYPE, AUTO_TYPE, NOT_DEFINED_TYPE})
  @interface AuthTypeAnnotation {
  }

  static final String AUTHORIZATION_START_EVENT = "taptap_authorization_start";
  static final String AUTHORIZATION_OPEN_EVENT = "taptap_authorization_open";
  static final String AUTHORIZATION_BACK_EVENT = "taptap_authorization_back";
  static final String AUTHORIZATION_TOKEN_EVENT = "taptap_authorization_token";
  static final String AUTHORIZATION_PROFILE_EVENT = "taptap_authorization_profile";
  static final String AUTHORIZATION_SUCCESS_EVENT = "taptap_authorization_success";
  static final String AUTHORIZATION_FAIL_EVENT = "taptap_authorization_fail";
  static final String AUTHORIZATION_CANCEL_EVENT = "taptap_authorization_cancel";

  static final String TDS_LOGIN_START_EVENT = "tds_login_start";
  static final String TDS_LOGIN_SUCCESS_EVENT = "tds_login_success";
  static final String TDS_LOGIN_FAIL_EVENT = "tds_login_fail";
  static final String TDS_LOGIN_CANCEL_EVENT = "tds_login_cancel";

  static final String TAPTAP_TYPE = "taptap";
  static final String WEBVIEW_TYPE = "webview";
  static final String CLOUD_PLAY_TYPE = "cloud_play";
  static final String AUTO_TYPE = "auto";
  //不确定
  static final String NOT_DEFINED_TYPE = "not_defined";
}
