package com.belvalin.hs.g.fdm.common;

import com.belvalin.hs.fdm.common.WebViewFragment;

public class WebFragment extends WebViewFragment {
}
