/*
 * Checks that RequestParams.buildRequest sends addHeaders entries as HTTP headers and addParams
 * entries as URL query parameters.
 */
package com.belvalin.hs.g.fdm.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void headersAddedTogetherAreSentAsHeadersAndParamsAsTheQuery() {
        RequestParams params = new RequestParams();
        params.setUrl("https://www.patient-portal.example/fusCN/api/ask/questions");
        params.addHeaders(Collections.singletonMap("access-token", "t-1"));
        params.addParams(Collections.singletonMap("page", "2"));
        Request request = params.buildRequest();
        assertEquals("t-1", request.header("access-token"));
        // Each key is checked in both places, so an entry that appears as both a header and a
        // query parameter also fails.
        assertNull(request.url().queryParameter("access-token"));
        assertEquals("2", request.url().queryParameter("page"));
        assertNull(request.header("page"));
    }
}
