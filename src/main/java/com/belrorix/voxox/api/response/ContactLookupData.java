package com.belrorix.voxox.api.response;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply to getPhonesByUsers: user name (JID local part) to phone number.
 */
public class ContactLookupData extends ApiResponse {
    private final Map<String, String> mappings = new HashMap<String, String>();

    public void addMapping(String username, String phone) {
        this.mappings.put(username, phone);
    }

    public boolean hasMappings() {
        return !this.mappings.isEmpty();
    }

    public Map<String, String> getMappings() {
        return this.mappings;
    }
}
