/*
 * Name and value holder with no setters; HttpRequest creates one for each added parameter or form
 * field.
 */
package com.belvalin.hs.g.fdm.common.http;

public class NameValuePair implements NameValue {
    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
