/*
 * Adapts the immutable key/value pair to NameValue, reporting the key as the name.
 */
package com.belvalin.hs.g.fdm.common.http;

import com.belvalin.hs.g.fdm.common.model.KeyValuePair;

public class KeyValue extends KeyValuePair implements NameValue {

    public KeyValue(String key, String value) {
        super(key, value);
    }

    @Override
    public String getName() {
        return getKey();
    }
}
