/*
 * A NameValuePair subtype for form fields that adds no behavior.
 */
package com.belvalin.hs.g.fdm.common.http;

public class FormParam extends NameValuePair {

    public FormParam(String name, String value) {
        super(name, value);
    }
}
