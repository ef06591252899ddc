/*
 * Name and value pair used for query parameters and form fields.
 */
package com.belvalin.hs.g.fdm.common.http;

public interface NameValue {
    String getName();

    String getValue();
}
