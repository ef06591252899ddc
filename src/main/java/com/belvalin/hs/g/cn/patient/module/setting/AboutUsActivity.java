/*
 * Shows the About page and wires its two rows: tapping the protocol row starts ProtocolActivity
 * and tapping the knowledge row starts KnowledgeActivity.
 */
package com.belvalin.hs.g.cn.patient.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;

public class AboutUsActivity extends BaseActivity
{
    @Override
    protected void initData(Bundle savedInstanceState)
    {

    }

    @Override
    protected void initView()
    {
        // The layout is inflated first because the findViewById calls below return null for these
        // ids until it is set.
        setContentView(R.layout.activity_aboutus);
        titleBar.setTitle("关于我们");
        // Neither listener finishes this activity, so Back returns here from either page.
        findViewById(R.id.protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutUsActivity.this,ProtocolActivity.class));
            }
        });
        findViewById(R.id.knowledge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutUsActivity.this,KnowledgeActivity.class));
            }
        });
    }
}
