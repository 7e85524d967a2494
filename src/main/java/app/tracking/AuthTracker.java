/*
 * Sends analytics events for an authorization flow and the login that follows it through Tracker,
 * each tagged with the session id SessionIdManager holds for DEFAULT_SOURCE. Each event reads the
 * id current when it is sent, so every event between trackAuthorizationStart and the next clearing
 * call carries the same id. Page open and back events map the authorization type to a page id and
 * name; the other events use one fixed game page. trackAuthorizationOpen also records the type,
 * which trackTdsLoginSuccess reports unless the login came from cache.
 */
package app.tracking;

import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;

import app.util.Logger;
import cloud.data.CloudObject;
import common.tracker.Tracker;
import app.authorization.constants.PageConstants;
import app.authorization.constants.SourceConstants;
import common.tracker.event.EventBuilder;
import common.tracker.event.PageInfoBuilder;
import common.tracker.event.UserInfo;
import app.session.cache.SessionIdManager;

/**
 * Every method is synchronized on the class, so the DEFAULT_SOURCE session id and
 * lastAuthorizationType change one call at a time. Start creates the id, and cancel, fail and both
 * TDS login outcomes clear it.
 */
public class AuthTracker {
    /**
     * Set only by trackAuthorizationOpen and read only by trackTdsLoginSuccess; no clearing call
     * resets it, so a later login reuses the type of the last open, and a success before any open
     * reports an empty type.
     */
    private static String lastAuthorizationType = "";

    /**
     * Mirrors trackAuthorizationOpen with the action disappear and the event name
     * taptap_authorization_back, using the same page mapping.
     */
    public static synchronized void trackAuthorizationBack(AuthorizationBackEvent event) {
        Logger.debug("track authorizationBack " + event.getAuthorizationType());
        try {
            // mapPageId and mapPageName throw for an unsupported type, and the catch turns that
            // into a log line, so no event is sent; for example type qr fails with not support
            // pageId. Tracker errors are swallowed the same way here.
            Tracker.create().type(0).event(new Tracker.Event()
                    .page(new PageInfoBuilder()
                            .pageId(mapPageId(event.getAuthorizationType()))
                            .pageName(mapPageName(event.getAuthorizationType()))
                            .action("disappear")
                    ).details(new EventBuilder()
                            .type(event.getAuthorizationType())
                            .name("taptap_authorization_back")
                            .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                    )).send();

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static synchronized void trackAuthorizationOpen(AuthorizationOpenEvent event) {
        Logger.debug("track authorizationOpen " + event.getAuthorizationType());
        // Recorded before the try, so even a type that fails the page mapping and sends nothing is
        // still what trackTdsLoginSuccess later reports.
        lastAuthorizationType = event.getAuthorizationType();
        try {

            Tracker.create().type(0).event(new Tracker.Event()
                    .page(new PageInfoBuilder()
                            .pageId(mapPageId(event.getAuthorizationType()))
                            .pageName(mapPageName(event.getAuthorizationType()))
                            .action("appear")
                    ).details(new EventBuilder()
                            .type(event.getAuthorizationType())
                            .name("taptap_authorization_open")
                            .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                    )).send();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }


    public static synchronized void trackAuthorizationStart() {
        // Removing first means a flow that never reached a clearing call cannot leave its id for
        // this one; the new id is then read back for the start event.
        SessionIdManager.getInstance().removeSessionId(SourceConstants.DEFAULT_SOURCE);
        SessionIdManager.getInstance().createSessionId(SourceConstants.DEFAULT_SOURCE);
        Logger.debug("track authorization start");
        // Unlike the open and back events, this and the later event methods have no try block, so
        // a Tracker exception reaches the caller, and in the clearing methods it also skips the
        // removal.
        Tracker.create().type(0).event(new Tracker.Event()
                .page(new PageInfoBuilder()
                        .pageId("page_game")
                        .pageName("\u6e38\u620f")
                )
                .details(new EventBuilder()
                        .name("taptap_authorization_start")
                        .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                )
        ).send();
    }

    public static synchronized void trackAuthorizationCancel() {
        Logger.debug("track authorization cancel");
        Tracker.create().type(0).event(new Tracker.Event()
                .page(new PageInfoBuilder()
                        .pageId("page_game")
                        .pageName("\u6e38\u620f"))
                .details(new EventBuilder()
                        .name("taptap_authorization_cancel")
                        .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                )
        ).send();

        // Removed only after send so the cancel event still carries the id of the flow it ends.
        SessionIdManager.getInstance().removeSessionId(SourceConstants.DEFAULT_SOURCE);
    }

    /**
     * Leaves the id in place, so later token, profile and tdsLogin events are grouped with this
     * flow.
     */
    public static synchronized void trackAuthorizationSuccess() {
        Logger.debug("track authorization success");
        Tracker.create().type(0).event(new Tracker.Event()
                .page(new PageInfoBuilder()
                        .pageId("page_game")
                        .pageName("\u6e38\u620f"))
                .details(new EventBuilder()
                        .name("taptap_authorization_success")
                        .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                )
        ).send();
    }

    public static synchronized void trackAuthorizationFail(String message) {
        Logger.debug("track authorization fail " + message);
        Tracker.create().type(0).event(new Tracker.Event()
                .page(new PageInfoBuilder()
                        .pageId("page_game")
                        .pageName("\u6e38\u620f"))
                .details(new EventBuilder()
                        .name("taptap_authorization_fail")
                        .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                        .message(message))
        ).send();

        // Removed after send, as in cancel, so the fail event keeps its id.
        SessionIdManager.getInstance().removeSessionId(SourceConstants.DEFAULT_SOURCE);
    }

    public static synchronized void trackAuthorizationToken() {
        Logger.debug("track authorization token");
        Tracker.create().type(0).event(new Tracker.Event()
                .page(new PageInfoBuilder()
                        .pageId("page_game")
                        .pageName("\u6e38\u620f"))
                .details(new EventBuilder()
                        .name("taptap_authorization_token")
                        .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                )
        ).send();
    }

    public static synchronized void trackAuthorizationProfile() {
        Logger.debug("track authorization profile");
        Tracker.create().type(0).event(new Tracker.Event()
                .page(new PageInfoBuilder()
                        .pageId("page_game")
                        .pageName("\u6e38\u620f"))
                .details(new EventBuilder()
                        .name("taptap_authorization_profile")
                        .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                )
        ).send();
    }

    /**
     * Maps the three supported types to page ids, for example webview to
     * page_taptap_authorization_web; any other type throws, and a null type fails the string
     * switch with a NullPointerException, which the calling catch also handles.
     */
    @PageConstants.PageTypeAnnotation
    private static String mapPageId(String type) throws Exception {
        switch (type) {
            case "taptap":
                return "page_taptap_authorization_taptap_client";
            case "webview":
                return "page_taptap_authorization_web";
            case "cloud_play":
                return "taptap_authorization_cloud_play";
            default:
                throw new Exception("not support pageId");
        }
    }

    /**
     * Uses the same three keys as mapPageId and the same exception text for an unknown type, so
     * open and back events always get either both an id and a name or no event at all.
     */
    @PageConstants.PageAnnotation
    private static String mapPageName(String type) throws Exception {
        switch (type) {
            case "taptap":
                return "TapTap\u5ba2\u6237\u7aef";
            case "webview":
                return "TapTap\u7f51\u9875\u6388\u6743";
            case "cloud_play":
                return "\u4e91\u73a9";
            default:
                throw new Exception("not support pageId");
        }
    }

    /**
     * Reads the existing id instead of creating one, so this event joins whichever flow
     * trackAuthorizationStart began.
     */
    public static synchronized void trackTdsLoginStart() {
        Logger.debug("track tdsLogin start");
        Tracker.create().type(0).event(new Tracker.Event()
                .page(new PageInfoBuilder()
                        .pageId("page_game")
                        .pageName("\u6e38\u620f"))
                .details(new EventBuilder()
                        .name("tds_login_start")
                        .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                )
        ).send();
    }

    public static synchronized void trackTdsLoginSuccess(boolean isCache) {
        //track tdsLogin success
        Logger.debug("track tdsLogin success");
        // A cached login reports auto; otherwise the last opened type is used, for example webview
        // after an open with webview.
        String openType = isCache ? "auto" : lastAuthorizationType;
        Profile profile = TapLoginHelper.getCurrentProfile();
        // With no current profile, openid and name are both sent as empty strings.
        String openid = profile != null ? profile.getOpenid() : "";
        UserInfo userInfo = new UserInfo();
        CloudObject currentUser = TDSUser.currentUser();
        // With no current user, objectId keeps whatever UserInfo starts with.
        if (currentUser != null) {
            userInfo.objectId = currentUser.getObjectId();
        }
        userInfo.openid = openid;
        userInfo.name = profile != null ? profile.getName() : "";
        Tracker.create().type(0).event(new Tracker.Event()
                .page(new PageInfoBuilder()
                        .pageId("page_game")
                        .pageName("\u6e38\u620f"))
                .details(new EventBuilder()
                        .type(openType)
                        .name("tds_login_success")
                        .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                )
                .user(userInfo)
        ).send();

        // Cleared after send so the success event keeps the flow's id; the next flow needs a new
        // trackAuthorizationStart.
        SessionIdManager.getInstance().removeSessionId(SourceConstants.DEFAULT_SOURCE);
    }

    public static synchronized void trackTdsLoginFail(String message) {
        Logger.debug("track tdsLogin fail");
        Tracker.create().type(0).event(new Tracker.Event()
                .page(new PageInfoBuilder()
                        .pageId("page_game")
                        .pageName("\u6e38\u620f"))
                .details(new EventBuilder()
                        .name("tds_login_fail")
                        .sessionId(SessionIdManager.getInstance().getSessionId(SourceConstants.DEFAULT_SOURCE))
                        .message(message))
        ).send();
        // Cleared after send, matching trackTdsLoginSuccess, so either login outcome ends the
        // flow.
        SessionIdManager.getInstance().removeSessionId(SourceConstants.DEFAULT_SOURCE);
    }

}
