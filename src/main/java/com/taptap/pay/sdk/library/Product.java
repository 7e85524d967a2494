/*
 * Parses one product JSON object into read-only fields.
 */
package com.taptap.pay.sdk.library;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the store's purchase data: {"sku", "title", "description", "price", "purchased"}.
 */
class Product {
    private final String sku;
    final String title;
    final String description;
    final String price;
    final boolean purchased;

    Product(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // sku is required, so getString throws JSONException when it is missing; the optional
        // fields fall back to empty text and purchased to false.
        sku = object.getString("sku");
        title = object.optString("title");
        description = object.optString("description");
        price = object.optString("price");
        purchased = object.optBoolean("purchased");
    }

    String getSku() {
        return sku;
    }

    /**
     * The key of the product in a ProductMap: its sku.
     */
    String getId() {
        return getSku();
    }
}
