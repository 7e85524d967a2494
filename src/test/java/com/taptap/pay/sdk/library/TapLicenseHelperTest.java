/*
 * Covers the licence and DLC flows under Robolectric. A licence check shows an install or error
 * dialog, a stored licence date decides validity, and DLC queries and orders go through a store
 * activity started for result whose data is verified by RSA signature. State is shared through
 * static callbacks and a static preferences field in LicenseStore, which setUp clears by
 * reflection before each test. events records every callback as text, so each test can assert the
 * exact order of what happened.
 */
package com.taptap.pay.sdk.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TapLicenseHelperTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Value returned from onQueryCallBack. When it is true the helper shows no dialog for a
     * missing store app; when it is false it shows the install dialog.
     */
    private boolean handleNotInstalled;

    private final DLCManager.InventoryCallback callback = new DLCManager.InventoryCallback() {
        @Override
        public void onOrderCallBack(String sku, int orderStatus) {
            events.add("order " + sku + " " + orderStatus);
        }

        @Override
        public boolean onQueryCallBack(int result, HashMap<String, Integer> purchases) {
            events.add("query " + result + " " + purchases);
            return handleNotInstalled;
        }
    };

    @Before
    public void setUp() throws Exception {
        // LicenseStore keeps its preferences in a static field. Nulling it makes the next use look
        // them up again against this test's context, instead of carrying them over from an earlier
        // test.
        Field prefs = LicenseStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapLicenseHelper.setLicenseCallback(() -> events.add("licensed"));
        TapLicenseHelper.setDLCCallback(callback);
    }

    /**
     * Looks up the button id by resource name through ResourceResolver and returns its label.
     */
    private static String button(LoadingDialog dialog) {
        return ((Button) dialog.findViewById(ResourceResolver.getViewId(dialog.getContext(), "tds_license_button"))).getText().toString();
    }

    /**
     * Clicks the dialog button and idles the main looper so the click's work completes, then
     * expects a VIEW intent for the store's web page.
     */
    private void clickAndExpectStorePage(LoadingDialog dialog) {
        dialog.findViewById(ResourceResolver.getViewId(activity, "tds_license_button")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://www.taptap.com/mobile", store.getDataString());
    }

    @Test
    public void withoutTheStoreAppTheCheckEndsUnlicensed() {
        // With no store package installed, check shows the install dialog.
        TapLicenseHelper.check(activity);
        LoadingDialog install = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install the store app", button(install));
        clickAndExpectStorePage(install);
        // the check stays in force: the game waits behind the dialog
        assertEquals("Install the store app", button((LoadingDialog) ShadowDialog.getLatestDialog()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a store app that is not signed by the store is refused
        PackageInfo fake = new PackageInfo();
        fake.packageName = "com.taptap";
        fake.applicationInfo = new android.content.pm.ApplicationInfo();
        fake.applicationInfo.packageName = "com.taptap";
        fake.applicationInfo.metaData = new android.os.Bundle();
        fake.signingInfo = new SigningInfo();
        shadowOf(activity.getPackageManager()).installPackage(fake);
        // A fresh activity gets a new dialog. The field is reassigned because
        // clickAndExpectStorePage reads the activity field.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        activity = other;
        TapLicenseHelper.check(other);
        LoadingDialog error = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertEquals("This copy of the game is not licensed.",
                ((TextView) error.findViewById(ResourceResolver.getViewId(other, "tds_license_message"))).getText().toString());
        clickAndExpectStorePage(error);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Neither path fired the licensed callback.
        assertTrue(events.isEmpty());
    }

    @Test
    public void licenceDatesDecideValidity() {
        Context context = activity;
        // With no saved date the licence is invalid.
        assertFalse(LicenseStore.isLicenseValid(context));
        LicenseStore.saveLicenseDate(context);
        assertTrue(LicenseStore.isLicenseValid(context));
        // A valid saved date lets check call the licence callback straight away, without any
        // dialog.
        TapLicenseHelper.check(activity);
        assertEquals(List.of("licensed"), events);
        assertNull(ShadowDialog.getLatestDialog());

        // The saved date is overwritten directly in preferences to age it; a date six days old is
        // already invalid.
        long sixDaysAgo = System.currentTimeMillis() - 6 * 24 * 3600 * 1000L;
        context.getSharedPreferences("tap_license", Context.MODE_PRIVATE).edit().putLong("last_license_date", sixDaysAgo).commit();
        assertFalse(LicenseStore.isLicenseValid(context));
        // saveLicenseDateSecond also makes the licence valid again.
        LicenseStore.saveLicenseDateSecond(context);
        assertTrue(LicenseStore.isLicenseValid(context));
    }

    @Test
    public void dlcWithoutTheStoreAppReportsNotInstalledOrShowsTheInstallDialog() {
        // When the callback returns true, queryDLC reports result 1 with null purchases and shows
        // no dialog.
        handleNotInstalled = true;
        TapLicenseHelper.queryDLC(activity, "sword");
        assertEquals(List.of("query 1 null"), events);
        assertNull(ShadowDialog.getLatestDialog());
        // When the callback returns false, the helper shows the install dialog instead.
        handleNotInstalled = false;
        TapLicenseHelper.queryDLC(activity, "sword");
        clickAndExpectStorePage((LoadingDialog) ShadowDialog.getLatestDialog());
    }

    /**
     * Builds a store result with response code 0, the purchase JSON and its signature under the
     * extra keys the helper reads.
     */
    private Intent storeResult(String data, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /**
     * Takes the next activity started for result and checks that its action is the billing one. It
     * then feeds the result straight to the result host with the same request code; a null result
     * becomes RESULT_CANCELED.
     */
    private void answer(Intent result) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.play.taptap.billing.InAppBillingAct", asked.intent.getAction());
        ActivityHolder.getInstance().getResultHost().onActivityResult(asked.requestCode,
                result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and returns Base64 without line breaks, the form
     * SignatureVerifier accepts.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void dlcQueriesAndOrdersThroughTheStoreActivity() throws Exception {
        // Registers a resolvable billing activity for the query intent, so the helper finds the
        // store and starts it rather than taking the install path.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.taptap";
        store.activityInfo.name = "InAppBillingAct";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.play.taptap.billing.InAppBillingAct").putExtra("cmd", "query").putExtra("pkg", activity.getPackageName()), store);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The three-argument form passes true and the Base64 public key, so every answer must be
        // signed by the matching private key.
        TapLicenseHelper.setDLCCallback(true, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), callback);
        String owned = "{\"list\":[{\"sku\":\"sword\",\"title\":\"Sword\",\"price\":\"1.99\",\"purchased\":true},"
                + "{\"sku\":\"shield\",\"title\":\"Shield\",\"price\":\"0.99\",\"purchased\":false}]}";

        // The query maps purchased true to 1 and false to 0 for each sku; result 0 means success.
        TapLicenseHelper.queryDLC(activity, "sword", "shield");
        answer(storeResult(owned, sign(keys, owned)));
        Map<String, Integer> expected = new HashMap<>();
        expected.put("sword", 1);
        expected.put("shield", 0);
        assertEquals("query 0 " + expected, events.get(0));

        // An order starts the billing activity with cmd set to order and the price taken from the
        // earlier query, 0.99 for shield.
        TapLicenseHelper.purchaseDLC(activity, "shield");
        org.robolectric.shadows.ShadowActivity.IntentForResult order = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals("order", order.intent.getStringExtra("cmd"));
        assertEquals("0.99", order.intent.getStringExtra("price"));
        // Tampered data signed over the original text fails verification, so the order reports
        // status 0 even though the data says purchased.
        String tampered = owned.replace("false", "true");
        answer(storeResult(tampered, sign(keys, owned)));
        assertEquals("order shield 0", events.get(1));

        // The same data with a valid signature gives status 1.
        TapLicenseHelper.purchaseDLC(activity, "shield");
        answer(storeResult(tampered, sign(keys, tampered)));
        assertEquals("order shield 1", events.get(2));

        // the purchase is kept: a check-once query needs no store round trip
        TapLicenseHelper.queryDLC(activity, "sword", "shield");
        // No activity is started; the answer comes from the kept purchase, with shield now at 1.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        expected.put("shield", 1);
        assertEquals("query 0 " + expected, events.get(3));

        // An sku never seen in a query cannot be ordered: it reports -1 without starting the
        // store.
        TapLicenseHelper.purchaseDLC(activity, "axe");
        assertEquals("order axe -1", events.get(4));
        // Back on the one-argument callback, a cancelled store result gives query result 2 and
        // null purchases.
        TapLicenseHelper.setDLCCallback(callback);
        TapLicenseHelper.queryDLC(activity, "axe");
        answer(null);
        assertEquals("query 2 null", events.get(5));
    }

    @Test
    public void productsParseAndSignaturesMustMatch() throws Exception {
        // Product takes sku as its id and exposes the purchased and description fields.
        Product product = new Product("{\"sku\":\"gem\",\"title\":\"Gem\",\"description\":\"Shiny\",\"price\":\"3\",\"purchased\":true}");
        assertEquals("gem", product.getId());
        assertTrue(product.purchased);
        assertEquals("Shiny", product.description);
        // JSON without an sku makes the constructor throw JSONException.
        boolean missingSku = false;
        try {
            new Product("{\"title\":\"Gem\"}");
        } catch (JSONException e) {
            missingSku = true;
        }
        assertTrue(missingSku);

        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // verify returns true only for matching data and key. Changed data, or a key string that
        // is not key material, gives false rather than an exception.
        assertTrue(SignatureVerifier.verify(key, "data", sign(keys, "data")));
        assertFalse(SignatureVerifier.verify(key, "data!", sign(keys, "data")));
        assertFalse(SignatureVerifier.verify("not a key", "data", sign(keys, "data")));
    }
}
