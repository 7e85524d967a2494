/*
 * Handles item queries and purchases by sending an intent with a fixed billing action to the store
 * client and reading its reply in handleActivityResult. querySkus and purchaseSku record what was
 * asked (ownedSkus, pendingSku), pick a random requestCode and requestType, and start the activity
 * through ActivityHolder's result host. handleActivityResult accepts only a matching code, saves
 * the raw purchase data and signature in LicenseStore, rebuilds the inventory from that JSON and
 * reports through InventoryCallback. With checkOnce set, querySkus first tries saved purchase data
 * and skips the round trip when every asked item is purchased. requestCode, requestType and
 * pendingSku are single fields, so each new request overwrites the previous one.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物品交易类接口.
 */
public class DLCManager {

    private static final String TAG = "DLCManager";

    /**
     * 查询结果.
     * 查询成功
     */
    public static final int QUERY_RESULT_OK = 0;
    /**
     * 查询结果.
     * 用户没有安装TapTap
     */
    public static final int QUERY_RESULT_NOT_INSTALLED = 1;
    /**
     * 查询结果.
     * 查询异常
     */
    public static final int QUERY_RESULT_ERROR = 2;
    /**
     * 订单状态.
     */
    public static final int ORDER_STATUS_SUCCESS = 0;
    /**
     * 订单状态.
     */
    public static final int ORDER_STATUS_PENDING = 1;
    /**
     * 订单状态.
     */
    public static final int ORDER_STATUS_FAILED = 2;
    /**
     * 结果码.
     */
    public static final int RESULT_OK = 0;
    /**
     * 结果码.
     */
    public static final int RESULT_FAILED = 1;
    /**
     * 结果码.
     */
    public static final int RESULT_CANCELED = -1;
    /**
     * Extra keys read from the billing activity's result intent: a response code, the
     * purchase-data JSON and its signature.
     */
    private static final String RESPONSE_CODE_KEY = "RESPONSE_CODE";
    private static final String PURCHASE_DATA_KEY = "INAPP_PURCHASE_DATA";
    private static final String DATA_SIGNATURE_KEY = "INAPP_DATA_SIGNATURE";
    /**
     * Values of requestType, which tells handleActivityResult whether to report a query result or
     * an order result.
     */
    static final int REQUEST_QUERY = 0;
    static final int REQUEST_ORDER = 1;
    /**
     * Items named by the last querySkus call, shared by all instances because it is static;
     * buildPurchaseMap reports exactly these, and purchaseSku empties it.
     */
    private static volatile ArrayList<String> ownedSkus = new ArrayList<>();
    /**
     * When true, querySkus consults purchase data saved from an earlier result before asking the
     * store client.
     */
    private boolean checkOnce = false;
    private ProductMap inventory;
    private int requestCode;
    /**
     * -1 until the first request is sent; handleActivityResult treats every value other than
     * REQUEST_QUERY as an order.
     */
    private int requestType = -1;
    private String pendingSku = null;
    /**
     * While null, applyInventoryJson accepts purchase data without checking its signature.
     */
    private String publicKey = null;
    private InventoryCallback inventoryCallback;

    DLCManager() {
    }

    /**
     * Replaces the inventory with the products in the list array of skuDetails; nothing changes
     * when either argument is null or when a public key is set and SignatureVerifier rejects the
     * signature. For example {"list":[{...},{...}]} clears the inventory and adds two Products.
     */
    private void applyInventoryJson(String skuDetails, String sign) {
        if (skuDetails != null && sign != null) {
            if (publicKey == null || SignatureVerifier.verify(publicKey, skuDetails, sign)) {
                try {
                    JSONObject object = new JSONObject(skuDetails);
                    JSONArray jsonArray = object.optJSONArray("list");

                    // Cleared only after the top-level JSON parsed, so a malformed string keeps
                    // the previous inventory, while valid JSON without a list array empties it.
                    getInventory().clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.optJSONObject(i);
                            // A single entry whose Product constructor throws JSONException is
                            // skipped and the remaining entries are still added.
                            try {
                                Product object2 = new Product(jo.toString());
                                getInventory().add(object2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created lazily, so callers always receive a non-null map.
     */
    ProductMap getInventory() {
        if (inventory == null) {
            inventory = new ProductMap();
        }
        return inventory;
    }

    int getRequestCode() {
        return this.requestCode;
    }

    void notifyOrderResult(String sku, int orderStatus) {
        if (inventoryCallback != null) {
            inventoryCallback.onOrderCallBack(sku, orderStatus);
        }
    }

    /**
     * Both notify methods drop the result without notice when no callback is set.
     */
    void notifyQueryResult(int result, HashMap<String, Integer> datas) {
        if (inventoryCallback != null) {
            inventoryCallback.onQueryCallBack(result, datas);
        }
    }

    /**
     * Maps each queried item to 1 if the current inventory marks it purchased and to 0 otherwise;
     * for example ownedSkus [a, b] with only a purchased gives {a=1, b=0}, and an empty ownedSkus
     * gives an empty map.
     */
    private HashMap<String, Integer> buildPurchaseMap() {
        HashMap<String, Integer> orderStatus = new HashMap<>();

        for (int i = 0; i < DLCManager.ownedSkus.size(); i++) {
            boolean result = getInventory().isPurchased(DLCManager.ownedSkus.get(i));
            orderStatus.put(result ? DLCManager.ownedSkus.get(i) : DLCManager.ownedSkus.get(i), result ? 1 : 0);
        }
        return orderStatus;
    }

    /**
     * 处理 onActivityResult 返回的查询或购买结果.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // Looked up before the code check; when it is null the result is still reported but
        // nothing is saved to LicenseStore.
        Activity activity = ActivityHolder.getInstance().getActivity();
        // Results carrying any other request code, including a reply to an earlier request that
        // was since replaced, are ignored.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing response code falls back to ORDER_STATUS_FAILED (2), which is nonzero
                // and so takes the error branches below.
                int responseCode = data.getIntExtra(RESPONSE_CODE_KEY, ORDER_STATUS_FAILED);
                String purchases = data.getStringExtra(PURCHASE_DATA_KEY);
                String signature = data.getStringExtra(DATA_SIGNATURE_KEY);

                if (activity != null) {
                    // Saved before the response code is checked, so data is stored even for a
                    // failed response; querySkus reads it back when checkOnce is set.
                    LicenseStore.saveGoods(activity, purchases);
                    LicenseStore.saveSign(activity, signature);
                }

                // Only response code 0 rebuilds the inventory; an order then reports 1 or 0
                // depending on whether pendingSku is purchased in the rebuilt inventory.
                if (responseCode == 0) {
                    applyInventoryJson(purchases, signature);
                    if (requestType == REQUEST_QUERY) {
                        HashMap<String, Integer> sign = buildPurchaseMap();
                        Log.i(TAG, "onQueryCallBack: " + sign.toString());
                        notifyQueryResult(QUERY_RESULT_OK, sign);
                    } else {
                        String result = pendingSku;
                        boolean isSkuPurchased = getInventory().isPurchased(result);
                        Log.i(TAG, "onOrderCallBack: sku = " + result + "isSkuPurchased = " + isSkuPurchased);
                        notifyOrderResult(result, isSkuPurchased ? 1 : 0);
                    }
                } else if (requestType == REQUEST_QUERY) {
                    // On a nonzero response, a query reports QUERY_RESULT_ERROR with a null map
                    // and an order reports -1 for pendingSku.
                    Log.i(TAG, "onQueryCallBack: QUERY_RESULT_ERR");
                    notifyQueryResult(QUERY_RESULT_ERROR, null);
                } else {
                    Log.i(TAG, "onOrderCallBack: sku = " + pendingSku + "isSkuPurchased = " + -1);
                    notifyOrderResult(pendingSku, -1);
                }
            } else if (requestType == REQUEST_QUERY) {
                // A non-OK activity result, such as the user backing out, takes the same error
                // paths as a nonzero response code.
                Log.i(TAG, "onQueryCallBack: QUERY_RESULT_ERR");
                notifyQueryResult(QUERY_RESULT_ERROR, null);
            } else {
                Log.i(TAG, "onOrderCallBack: sku = " + pendingSku + "isSkuPurchased = " + -1);
                notifyOrderResult(pendingSku, -1);
            }
        }
    }

    /**
     * 购买物品的接口.
     *
     * @param sku 物品ID
     */
    void purchaseSku(final String sku) {
        // Drops the items of any earlier query, so buildPurchaseMap reports nothing until
        // querySkus runs again.
        ownedSkus.clear();
        // The lock covers only reading the activity and setting pendingSku; the posted Runnable
        // runs later on the UI thread outside it.
        synchronized (DLCManager.class) {
            final Activity activity = ActivityHolder.getInstance().getActivity();
            if (activity != null) {
                this.pendingSku = sku;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only items already present in the inventory can be ordered; an
                            // unknown item is reported as -1 and no activity is started.
                            if (!getInventory().contains(sku)) {
                                notifyOrderResult(pendingSku, -1);
                            } else {
                                Product product = getInventory().get(sku);
                                Intent intent = new Intent();
                                intent.setAction("com.play.taptap.billing.InAppBillingAct");
                                intent.putExtra("cmd", "order");
                                intent.putExtra("pkg", activity.getPackageName());
                                intent.putExtra("sku", product.getSku());
                                intent.putExtra("price", product.price);
                                intent.putExtra("title", product.title);
                                intent.putExtra("description", product.description);
                                // A random code in 0..999 marks this request, and requestType is
                                // set beside it so handleActivityResult reports the reply as an
                                // order.
                                requestCode = new Random().nextInt(1000);
                                requestType = REQUEST_ORDER;
                                ActivityHolder.getInstance().getResultHost().startActivityForResult(intent, requestCode);
                            }
                        } catch (Exception e) {
                            // Any exception, including a failed launch, is printed and no order
                            // callback is made.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * 查询指定物品ID的购买状态.
     *
     * @param skus 要查询的物品ID的列表
     */
    void querySkus(final String... skus) {
        // ownedSkus is replaced with the asked items first, so the later result map is keyed by
        // exactly these.
        ownedSkus.clear();
        ownedSkus.addAll(Arrays.asList(skus));
        synchronized (DLCManager.class) {
            final Activity activity = ActivityHolder.getInstance().getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSkuPurchased = false;
                        // Cached path: rebuild the inventory from saved purchase data and succeed
                        // only if every asked item is purchased; asking for a and b with only a
                        // purchased falls through to a store query.
                        if (checkOnce) {
                            String goods = LicenseStore.getGoods(activity);
                            String sign = LicenseStore.getSign(activity);
                            applyInventoryJson(goods, sign);
                            isSkuPurchased = true;
                            for (String sku : skus) {
                                if (!getInventory().isPurchased(sku)) {
                                    isSkuPurchased = false;
                                    break;
                                }
                            }
                        }
                        // From here isSkuPurchased is reused to mean that a billing activity was
                        // found and started.
                        if (!isSkuPurchased) {
                            Intent intent = new Intent();
                            intent.setAction("com.play.taptap.billing.InAppBillingAct");
                            intent.putExtra("cmd", "query");
                            intent.putExtra("pkg", activity.getPackageName());

                            isSkuPurchased = false;
                            try {
                                // Checks that some installed app can handle the billing action
                                // before launching; no match means the store client is treated as
                                // not installed.
                                List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
                                if (resolveInfos != null && resolveInfos.size() > 0) {
                                    isSkuPurchased = true;
                                    requestCode = new Random().nextInt(1000);
                                    requestType = REQUEST_QUERY;
                                    ActivityHolder.getInstance().getResultHost().startActivityForResult(intent, requestCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached when no handler exists or when the lookup or launch threw.
                            if (!isSkuPurchased) {
                                Log.i(TAG, "onQueryCallBack: QUERY_RESULT_NOT_INSTALL_TAPTAP");
                                //未安装taptap
                                boolean isCallBackProcess = false;
                                if (inventoryCallback != null) {
                                    // The callback's return value decides whether the default
                                    // install dialog appears: true means the app handled the case
                                    // itself.
                                    isCallBackProcess = inventoryCallback.onQueryCallBack(QUERY_RESULT_NOT_INSTALLED, null);
                                }
                                if (!isCallBackProcess) {
                                    // Only onOpenStore is overridden; every other dialog event
                                    // falls through to the empty NoOpLicenseListener methods.
                                    DialogHelper.showInstallDialog(activity, new NoOpLicenseListener() {
                                        @Override
                                        public void onOpenStore(LoadingDialog instance) {
                                            try {
                                                Intent intent = new Intent();
                                                intent.setAction("android.intent.action.VIEW");
                                                String downloadUrl = "https://www.taptap.com/mobile";
                                                Uri downloadUri = Uri.parse(downloadUrl);
                                                intent.setData(downloadUri);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // Started in a new task; any failure, such as no app
                                                // able to view the link, is printed and swallowed.
                                                activity.startActivity(intent);
                                            } catch (Throwable ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }

                        } else {
                            // Cached success reports from the restored inventory without starting
                            // any activity, so the saved purchase data is not refreshed.
                            HashMap<String, Integer> result = buildPurchaseMap();
                            Log.i(TAG, "onQueryCallBack: " + result.toString());
                            notifyQueryResult(QUERY_RESULT_OK, result);
                        }
                    }
                });
            }
        }
    }

    /**
     * These setters take effect on the next query or purchase; nothing in this class resets them.
     */
    void setCheckOnce(boolean checkOnce) {
        this.checkOnce = checkOnce;
    }

    void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    void setInventoryCallback(InventoryCallback callback) {
        this.inventoryCallback = callback;
    }

    /**
     * onOrderCallBack receives 1, 0 or -1, and onQueryCallBack may receive a null map; its return
     * value is read only on the not-installed path in querySkus.
     */
    @androidx.annotation.Keep
    public interface InventoryCallback {
        /**
         * 购买物品的回调函数.
         *
         * @param sku         物品ID
         * @param orderStatus 订单状态：{@code 1} 已购买，{@code 0} 未购买，{@code -1} 失败
         */
        void onOrderCallBack(String sku, int orderStatus);

        /**
         * 查询购买状态的回调函数.
         *
         * @param result     查询结果
         *                   <ul>
         *                   <li>{@link DLCManager#QUERY_RESULT_OK} : 查询成功
         *                   <li>{@link DLCManager#QUERY_RESULT_NOT_INSTALLED} : 未安装
         *                   <li>{@link DLCManager#QUERY_RESULT_ERROR} : 查询异常
         *                   </ul>
         * @param purchases  物品ID到购买状态（{@code 1} 已购买，{@code 0} 未购买）的映射，失败时为 {@code null}
         * @return 未安装时是否已自行处理；返回 {@code false} 时会弹出提示
         */
        boolean onQueryCallBack(int result, HashMap<String, Integer> purchases);
    }
}
