/*
 * Collects the product list as entry name to product text, in a map the caller reads directly.
 */
package com.belrorix.voxox.api.response;

import java.util.HashMap;

/**
 * Product list: entry name (key_N) to product.
 */
public class CreditsResult extends ApiResponse {
    private final HashMap<String, String> credits = new HashMap<String, String>();

    /**
     * A repeated key overwrites the earlier product, so only the last one is kept.
     */
    public void addValue(String key, String value) {
        this.credits.put(key, value);
    }

    public HashMap<String, String> getCredits() {
        return this.credits;
    }
}
