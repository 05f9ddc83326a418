package com.belrorix.voxox.api.response;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reply to deleteMessages. Its parser keeps no ids, so the collection stays empty.
 */
public class PhoneNumberInfo extends ApiResponse {
    private final Collection<String> numbers = new ArrayList<String>();

    public Collection<String> getNumbers() {
        return this.numbers;
    }
}
