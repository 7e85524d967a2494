/*
 * Tests the static LocaleManager: text stores loaded from an asset or put as a JSON object, locale
 * choice by explicit id or by system language, and change notifications. Because LocaleManager
 * keeps its state across tests, the id and the default locale are reset after each one.
 */
package app.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;


import app.locale.model.LocaleEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @After
    public void reset() {
        // Id 0 leaves the choice to the system locale again, which
        // systemLanguageDecidesWithoutExplicitId relies on.
        LocaleManager.setLocaleId(0);
        Locale.setDefault(Locale.US);
    }

    @Test
    public void storeTextFollowsLocaleAndReportsChanges() {
        Context context = RuntimeEnvironment.getApplication();
        LocaleManager.loadStore("achievement", context, "locale_test.json", true);
        List<Integer> events = new ArrayList<>();
        LocaleManager.getLocaleChanges().observe((LocaleEvent e) -> events.add(e.localeId));

        LocaleManager.setLocaleId(4);
        assertEquals("実績", LocaleManager.getStore("achievement").getText("title"));
        assertEquals("ja_JP", LocaleManager.getCurrentLocaleName());

        LocaleManager.setLocaleId(2);
        assertEquals("Achievements", LocaleManager.getStore("achievement").getText("title"));
        assertEquals("en_US", LocaleManager.getCurrentLocaleName());
        // One event per setLocaleId call, in call order.
        assertEquals(List.of(4, 2), events);
    }

    @Test
    public void systemLanguageDecidesWithoutExplicitId() {
        Locale.setDefault(Locale.JAPAN);
        assertEquals(4, LocaleManager.getCurrentLocaleId());
        Locale.setDefault(Locale.TAIWAN);
        assertEquals(3, LocaleManager.getCurrentLocaleId());
        Locale.setDefault(Locale.CHINA);
        assertEquals(1, LocaleManager.getCurrentLocaleId());
        Locale.setDefault(new Locale("in", "ID"));
        assertEquals(7, LocaleManager.getCurrentLocaleId());
        Locale.setDefault(Locale.GERMANY);
        LocaleManager.putStore("fallback", new JSONObject(), false);
        // A system language that none of the cases above maps falls back to id 2, the en_US id.
        assertEquals(2, LocaleManager.getCurrentLocaleId());
    }

    @Test
    public void missingTableFallsBackToDefaultAndMissingStoreThrows() throws Exception {
        LocaleManager.putStore("texts", new JSONObject("{\"en\":{\"k\":\"english\"}}"), false);
        // The store has only an en table, so id 5 finds no table of its own and reads the en one;
        // an unknown key yields an empty string.
        LocaleManager.setLocaleId(5);
        assertEquals("english", LocaleManager.getStore("texts").getText("k"));
        assertEquals("", LocaleManager.getStore("texts").getText("absent"));

        // Loading a missing asset into an existing store keeps its earlier texts rather than
        // clearing them.
        LocaleManager.loadStore("texts", RuntimeEnvironment.getApplication(), "no_such.json", true);
        assertEquals("english", LocaleManager.getStore("texts").getText("k"));
        // Asking for a store that was never loaded or put throws.
        assertThrows(IllegalStateException.class, () -> LocaleManager.getStore("unknown"));
    }
}
