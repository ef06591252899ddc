/*
 * Fragment base that keeps its root view across view recreation: the first onCreateView builds it
 * through createView, initViews and initData, and later calls return the same view without
 * rerunning those hooks. The host must be a BaseActivity, since onCreate casts to it.
 */
package com.belvalin.hs.fdm.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {


    protected BaseActivity baseActivity;
    protected View rootView;

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected abstract View createView(LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void initData(Bundle savedInstanceState);

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createView(inflater, savedInstanceState);
            initViews();
            initData(savedInstanceState);
        }
        return rootView;
    }


    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        super.startActivity(intent);
    }
}
