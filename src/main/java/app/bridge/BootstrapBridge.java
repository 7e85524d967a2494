package app.bridge;

import android.app.Activity;

import com.tds.common.bridge.d_2;
import com.tds.common.bridge.e.a;
import com.tds.common.bridge.e.b;
import com.tds.common.bridge.e.c_2;

@c_2("TapBootstrapService")
public interface BootstrapBridge extends d_2 {
    /**
     * The implementation maps isCN true to region 1 and false to region 2.
     */
    @a(value = "init")
    void initSdk(Activity activity, @b(value = "clientID") String clientId, @b(value = "regionType") boolean isCN);

    /**
     * initConfig is JSON text. BootstrapServiceImpl.init reads clientID, clientToken, isCN and
     * dbConfig from it.
     */
    @a(value = "initWithConfig")
    void init(Activity activity, @b(value = "initWithConfig") String initConfig);

    @a(value = "setPreferredLanguage")
    void setPreferredLanguage(@b(value = "preferredLanguage") int preferredLanguage);
}
