/*
 * Web fragment that listens on the default EventBus between onCreate and onDestroy. When a
 * VerifySuccessEvent arrives and the current user's verifyStatus is "1", it loads the health
 * record page with that user's id.
 */
package com.belvalin.hs.g.cn.patient.module.healthrecord;

import android.os.Bundle;

import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.event.VerifySuccessEvent;
import com.belvalin.hs.fdm.common.WebViewFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HealthRecordFragment extends WebViewFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from keeping and calling a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(VerifySuccessEvent event) {
        if ("1".equals(AccountManager.getInstance().getUser().verifyStatus)) {
            loadUrl("https://www.records.example/fusCN/HealthRecord?uid=" + AccountManager.getInstance().getUser().id);
        }
    }

    @Override
    protected void loadData() {

    }
}
