/*
 * Keeps the Context received in onAttach for subclasses; it is null until the fragment is
 * attached.
 */
package com.belvalin.hs.g.fdm.common;

import android.content.Context;

public abstract class BaseFragment extends com.belvalin.hs.fdm.common.BaseFragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
