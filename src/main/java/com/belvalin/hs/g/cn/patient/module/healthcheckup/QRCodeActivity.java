/*
 * Shows a confirmed reservation's hospital, address, date, time window and numeric password from a
 * SubscribeItem. It also renders the password as a 400x400 QR code with the ZXing-based CodeUtils.
 * The extra_back_to_main flag decides whether the title bar's back action and the hardware Back
 * key open MainActivity or simply close this screen. type only selects the title.
 */
package com.belvalin.hs.g.cn.patient.module.healthcheckup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.SubscribeItem;

public class QRCodeActivity extends BaseActivity {

    private TextView communityName;
    private TextView doctorIntro;
    private ImageView qrImage;
    private TextView dateView;
    private TextView timeView;
    private TextView numberView;

    private SubscribeItem subscribeItem;
    private int type;
    /**
     * Defaults to true, so a screen opened without the extra, as PersonalInfoActivity opens it,
     * returns to MainActivity on back.
     */
    private boolean backToMain = true;

    /**
     * The same password string is shown as text and encoded into the QR code.
     */
    private String getPassword() {
        return subscribeItem.getNumberPassword();
    }


    /**
     * Starts MainActivity and then finishes this screen, so this screen is not returned to later.
     */
    private void goToMain() {
        startActivity(new Intent(QRCodeActivity.this, MainActivity.class));
        finish();
    }


    /**
     * When no item arrived, every view keeps its layout default and no QR code is generated.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        if (subscribeItem != null) {
            communityName.setText(subscribeItem.getHospitalName());
            doctorIntro.setText(" " + subscribeItem.getAddress());
            dateView.setText(subscribeItem.getDate());
            timeView.setText(subscribeItem.getStartTime() + "-" + subscribeItem.getEndTime());
            numberView.setText(subscribeItem.getNumberPassword());

            // 生成二维码
            Bitmap bitmap = CodeUtils.createImage(getPassword(), 400, 400, null);
            // createImage can yield null. In that case a toast reports the failure and the image
            // view keeps its default.
            if (bitmap != null) {
                qrImage.setImageBitmap(bitmap);
            } else {
                Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        if (type == 1) {
            titleBar.setTitle("疫苗接种");

        } else if (type == 2) {
            titleBar.setTitle("儿童保健");

        } else if (type == 3) {
            titleBar.setTitle("孕妇预约");

        }

        // Mirrors onKeyDown: goes to MainActivity when backToMain is set, otherwise only finishes.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backToMain) {
                    goToMain();
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    protected void readIntent() {
        super.readIntent();

        backToMain = getIntent().getBooleanExtra("extra_back_to_main", true);

        type = getIntent().getIntExtra("type", 1);
        subscribeItem = (SubscribeItem) getIntent().getSerializableExtra("info");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_qrcode);
        communityName = (TextView) findViewById(R.id.tv_community_name);
        doctorIntro = (TextView) findViewById(R.id.tv_dorctor_introduce);
        qrImage = (ImageView) findViewById(R.id.iv_qrcode);

        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time_frame);
        numberView = (TextView) findViewById(R.id.tv_book_number);


    }

    /**
     * Consumes Back only when backToMain is set, replacing the default finish with goToMain. Every
     * other key, and Back with the flag false, goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && backToMain) {
            goToMain();
            isHandle = true;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }

        return isHandle;
    }
}
