/*
 * Holds shared constants in nested static classes: storage keys, int error codes, on/off flags,
 * server base URLs, SDK name and version, mode codes, an error message and bit-mask result codes.
 * Several numbers are defined twice under different names, so a comparison sees them as equal
 * whichever constant is used.
 */
package app.config;

public class SdkConstants {
    public static class StorageKeys {
        public static final String ACCOUNT_KEY = "account";
        public static final String STORED_TDS_TOKEN_KEY = "stored_tds_token";
    }

    public static class ErrorCodes {
        //Secondary initialization
        public static final int CODE_ALREADY_INITIALIZED = 36865;
        /**
         * CODE_SECONDARY is 36866, one above CODE_ALREADY_INITIALIZED; ModeCodes repeats 36865 as
         * CODE_ALREADY_INITIALIZED_MODE.
         */
        public static final int CODE_SECONDARY = 36866;
        //TapSdk not initialized
        public static final int CODE_TAPSDK_NOT_INITIALIZED_ALT = 80001;
        //Not initialized
        public static final int CODE_NOT_INITIALIZED_ALT = 80000;
        //Login error
        public static final int CODE_LOGIN_FAILED = 36869;
        /**
         * CODE_LOGIN_FAILED_ALT is 36870; LoginFailedException uses only CODE_LOGIN_FAILED
         * (36869).
         */
        public static final int CODE_LOGIN_FAILED_ALT = 36870;
        //Invalid account
        public static final int CODE_INVALID_ACCOUNT_ALT = 80004;
    }

    /**
     * These top-level codes equal the ErrorCodes values 80000, 80001 and 80004, so
     * NotInitializedException and InvalidAccountException, which use these names, report the same
     * numbers as the nested ones; CODE_OTHER (80007) has no nested twin.
     */
    public static final int CODE_NOT_INITIALIZED = 80000;
    public static final int CODE_TAPSDK_NOT_INITIALIZED = 80001;
    public static final int CODE_INVALID_ACCOUNT = 80004;
    public static final int CODE_OTHER = 80007;

    public static class StateFlags {
        public static final int DISABLED = 0;
        public static final int ENABLED = 1;
    }

    /**
     * Six HTTPS base URLs, one named for CN and five named for INTL.
     */
    public static class ServerUrls {
        public static final String CN_SERVER = "https://tds-tapsdk.cn.tapapis.com";
        public static final String INTL_SERVER_0 = "https://tds-tapsdk0.intl.tapapis.com";
        public static final String INTL_SERVER_1 = "https://tds-tapsdk1.intl.tapapis.com";
        public static final String INTL_SERVER_2 = "https://tds-tapsdk2.intl.tapapis.com";
        public static final String INTL_BETA_SERVER_0 = "https://tds-tapsdk-b0.intl.tapapis.com";
        public static final String INTL_BETA_SERVER_1 = "https://tds-tapsdk-b1.intl.tapapis.com";
    }

    public static class SdkInfo {
        public static final String SDK_NAME = "TapSDK";
        public static final int SDK_VERSION_CODE = 10001008;
        public static final String SDK_VERSION_NAME = "1.0.1.8";
    }

    public static class ModeCodes {
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int CODE_ALREADY_INITIALIZED_MODE = 36865;
    }

    public static class ErrorMessages {
        /**
         * Same text that TapSdkNotInitException passes, though that class writes it as a literal
         * rather than using this constant.
         */
        public static final String NOT_INITIALIZED_MESSAGE = "TapSdk not initialized yet";
    }

    public static class ResultCodes {
        public static final int NONE = 0;
        /**
         * 0xfffe is 65534, which is ALL_FLAGS (0xffff, 65535) with only the lowest bit cleared.
         */
        public static final int ALL_FLAGS_BUT_ONE = 0xfffe;
        public static final int ALL_FLAGS = 0xffff;
    }
}
