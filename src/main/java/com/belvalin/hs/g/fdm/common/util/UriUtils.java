/*
 * Lists the distinct decoded parameter names in a URI's query string, in first-seen order.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class UriUtils {

    /**
     * 获取链接中的查询参数名（解码后，按出现顺序），没有时返回空集合
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        // Opaque URIs such as mailto ones have no parsed query, so they give an empty set.
        if (uri == null || uri.isOpaque()) {
            return Collections.emptySet();
        }
        String query = uri.getEncodedQuery();
        if (query == null || query.length() == 0) {
            return Collections.emptySet();
        }
        Set<String> names = new LinkedHashSet<>();
        // For a=1&&b&a=2&=3 the names are a and b: repeats collapse, and empty parts or empty
        // names are skipped.
        for (String part : query.split("&")) {
            int index = part.indexOf('=');
            String name = index >= 0 ? part.substring(0, index) : part;
            if (name.length() > 0) {
                names.add(Uri.decode(name));
            }
        }
        return Collections.unmodifiableSet(names);
    }
}
