/*
 * Keeps products in memory, keyed by the id from Product.getId; adding a product with an existing
 * id replaces the old entry. Lookups of unknown ids return null or false. The map is a plain
 * HashMap, so callers on several threads need their own locking.
 */
package com.taptap.pay.sdk.library;

import java.util.HashMap;
import java.util.Map;

class ProductMap {

    Map<String, Product> products = new HashMap<>();

    void add(Product product) {
        products.put(product.getId(), product);
    }

    public void clear() {
        products.clear();
    }

    public void remove(String sku) {
        if (products.containsKey(sku)) {
            products.remove(sku);
        }
    }


    public Product get(String productId) {
        return products.get(productId);
    }

    public boolean contains(String sku) {
        return products.containsKey(sku);
    }

    /**
     * True only for a known product whose purchased flag is set.
     */
    public boolean isPurchased(String sku) {
        Product product = products.get(sku);
        if (product != null && product.purchased) {
            return true;
        } else {
            return false;
        }
    }
}
