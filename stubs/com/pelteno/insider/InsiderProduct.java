/*
 * Stand-in for the marketing SDK's product (see Insider). A fluent holder of the product's fields
 * and custom attributes.
 */
package com.pelteno.insider;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InsiderProduct {
    final String id;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    InsiderProduct(String id, String name, String[] taxonomy, String imageUrl, double price, String currency) {
        this.id = id;
        fields.put("id", id);
        fields.put("name", name);
        fields.put("taxonomy", Arrays.toString(taxonomy));
        fields.put("image_url", imageUrl);
        fields.put("price", price);
        fields.put("currency", currency);
    }

    private InsiderProduct put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /** Size. */
    public InsiderProduct t(String size) {
        return put("size", size);
    }

    /** Quantity. */
    public InsiderProduct r(int quantity) {
        return put("quantity", quantity);
    }

    /** Promotion name. */
    public InsiderProduct q(String promotionName) {
        return put("promotion_name", promotionName);
    }

    public InsiderProduct o(String key, String value) {
        return put(key, value);
    }

    public InsiderProduct l(String key, String[] values) {
        return put(key, Arrays.toString(values));
    }

    public InsiderProduct m(String key, boolean value) {
        return put(key, value);
    }

    public InsiderProduct n(String key, double value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
