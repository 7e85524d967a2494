/*
 * Checks that device identifiers and the SDK header query string come from the device. The GUID is
 * created, written to external storage and then reused; session ids build on it and change each
 * time one is created; header values follow the locale id and the global ExtraHeaders map.
 * DeviceGuid, SessionIdManager, LocaleManager and ExtraHeaders are process-wide singletons, so the
 * tests put the locale id back to 0 and empty the extra headers afterwards.
 */
package com.tds.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import app.authorization.constants.SourceConstants;
import app.locale.LocaleManager;
import app.session.cache.SessionIdManager;
import app.util2.DeviceGuid;
import app.util2.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkHeadersTest {

    /**
     * Splits the query on "&" into a set of key=value pairs, so comparisons ignore order and any
     * repeated pair counts once.
     */
    private static Set<String> pairs(String query) {
        return new HashSet<>(Arrays.asList(query.split("&")));
    }

    @Test
    public void idsAndHeadersComeFromTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as in a fresh process, with no GUID file from an earlier test
        Field guidFile = DeviceGuid.class.getDeclaredField("guidFile");
        guidFile.setAccessible(true);
        guidFile.set(DeviceGuid.INSTANCE, null);
        // with the storage permissions the GUID file goes to external storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceGuid.INSTANCE.init(context);
        String guid = DeviceGuid.INSTANCE.getGuid();
        // The generated GUID must be exactly 36 characters long.
        assertEquals(36, guid.length());
        // The file DeviceGuid/GUID under the external storage root must hold exactly the GUID.
        assertEquals(guid, FileUtils.readFile(new File(Environment.getExternalStorageDirectory(), "DeviceGuid/GUID")));
        // A second read returns the same value and does not generate a new one.
        assertEquals(guid, DeviceGuid.INSTANCE.getGuid());

        SessionIdManager sessions = SessionIdManager.getInstance();
        sessions.createSessionId(SourceConstants.DEFAULT_SOURCE);
        String session = sessions.getSessionId(SourceConstants.DEFAULT_SOURCE);
        assertTrue(session.startsWith(guid));
        sessions.createSessionId(SourceConstants.DEFAULT_SOURCE);
        assertNotEquals(session, sessions.getSessionId(SourceConstants.DEFAULT_SOURCE));
        sessions.removeSessionId(SourceConstants.DEFAULT_SOURCE);
        // Once a session id is removed, reading it gives an empty string, not null.
        assertEquals("", sessions.getSessionId(SourceConstants.DEFAULT_SOURCE));

        // Locale id 2 must produce Lang=en_US in the headers below.
        LocaleManager.setLocaleId(2);
        Set<String> query = pairs(SdkHeaders.create("TapSDK", 30100001, "3.1.0").toQueryString());
        assertEquals(new HashSet<>(Arrays.asList("Platform=Android", "OS-Version=15", "SDK-Name=TapSDK",
                "SDK-Version-Code=30100001", "SDK-Version-Name=3.1.0", "Lang=en_US", "Device-ID=" + guid)), query);
        LocaleManager.setLocaleId(0);
    }

    @Test
    public void unsetValuesAreOmittedAndExtraHeadersOverride() {
        // The empty SDK name and the unset fields produce no pair at all. Lang is still present
        // because it comes from the locale id (4 gives ja_JP), not from the builder.
        SdkHeaders headers = new SdkHeaders.Builder().setSdkName("").setPlatform("Android").build();
        LocaleManager.setLocaleId(4);
        assertEquals(new HashSet<>(Arrays.asList("Platform=Android", "Lang=ja_JP")), pairs(headers.toQueryString()));

        // An extra header with a key the builder already set replaces that value instead of adding
        // a second Platform pair.
        ExtraHeaders.getInstance().headers.put("Platform", "Engine");
        try {
            assertEquals(new HashSet<>(Arrays.asList("Platform=Engine", "Lang=ja_JP")), pairs(headers.toQueryString()));
        } finally {
            // Cleared in finally because ExtraHeaders is shared; a leftover entry would change the
            // query strings of later tests.
            ExtraHeaders.getInstance().headers.clear();
            LocaleManager.setLocaleId(0);
        }
    }
}
