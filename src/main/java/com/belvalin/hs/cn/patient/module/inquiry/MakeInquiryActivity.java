/*
 * Collects an inquiry description and up to nine photos and submits them. Without photos, the text
 * goes straight to submitQuestionWithImages with a null image list. With photos, three callbacks
 * run in a chain: tokenCallback gets an upload token, uploadCallback uploads the photos' thumbnail
 * paths with it, and submitCallback submits the text with the list the upload returns. The loading
 * dialog opened when the token request starts stays up through the chain until submission finishes
 * or the upload fails. A successful submission opens MainActivity with position 2, posts an
 * InquiryChangedEvent and closes this screen.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.ImageUploader;
import com.belvalin.hs.g.cn.patient.api.InquiryApi;
import com.belvalin.hs.g.cn.patient.entity.QiniuToken;
import com.belvalin.hs.g.cn.patient.entity.event.InquiryChangedEvent;
import com.belvalin.hs.g.cn.patient.view.ExpandGridView;
import com.belvalin.hs.g.fdm.common.callback.PhotoLoader;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.entity.PhotoModel;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.view.photopick.PhotoPicker;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MakeInquiryActivity extends BaseActivity implements View.OnClickListener {
    private TextView submitButton;
    private EditText describeInput;
    private TextView countView;
    private ExpandGridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    private PhotoPicker photoPicker;
    /**
     * Initialised here, so it is never null. The adapter keeps its own copy, so every change to
     * this list is followed by setPhotos to resync the grid.
     */
    private List<PhotoModel> photos = new ArrayList<>();
    /**
     * Set, already trimmed, by validateInput just before submitInquiry. The submit callbacks read
     * it later in the chain.
     */
    private String describe;

    private void submitInquiry() {
        if (photos != null && !photos.isEmpty()) {
            AccountManager.getInstance().fetchUploadToken(tokenCallback);
        } else {
            // Mirrors submitCallback, but it also opens the loading dialog and disables the button
            // in onStart, because no token step has done so on this path.
            new InquiryApi().submitQuestionWithImages(describe, null, new RequestCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (submitButton != null) {
                        submitButton.setEnabled(false);
                    }
                    DialogUtils.showLoading(MakeInquiryActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (submitButton != null) {
                        submitButton.setEnabled(true);
                    }
                    DialogUtils.dismissLoading(MakeInquiryActivity.this);
                    // Only a successful request navigates and notifies. A failure just restores
                    // the button and closes the dialog.
                    if (success) {
                        startActivity(new Intent(MakeInquiryActivity.this, MainActivity.class)
                                .putExtra("position", 2));
                        // Posting the event lets a subscribed list screen reload before this
                        // activity finishes.
                        EventBus.getDefault().post(new InquiryChangedEvent());
                        finish();
                    }
                }
            });
        }
    }

    /**
     * The default error toast is suppressed, so a failed token fetch shows only the toast from
     * onFailure.
     */
    private RequestCallback tokenCallback = new RequestCallback<String>() {
        @Override
        public boolean shouldShowErrorToast() {
            return false;
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            DialogUtils.showToast(MakeInquiryActivity.this, "提交失败");
        }

        @Override
        public void onSuccess(String token) {
            super.onSuccess(token);
            // Thumbnail paths are uploaded, in the same order as the photos list.
            List<String> paths = new ArrayList<>();
            for (PhotoModel photoModel : photos) {
                paths.add(photoModel.getThumbPath());
            }
            QiniuToken qiniuToken = new QiniuToken();
            qiniuToken.token = token;
            ImageUploader.getInstance().uploadImages(qiniuToken, paths, uploadCallback);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (submitButton != null) {
                submitButton.setEnabled(false);
            }
            DialogUtils.showLoading(MakeInquiryActivity.this);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
            // On success the upload continues, so the loading dialog stays open
            if (!success) {
                DialogUtils.dismissLoading(MakeInquiryActivity.this);
            }
        }
    };
    /**
     * On failure this closes the dialog that tokenCallback left open. On success it passes the
     * returned list of strings on with the saved description.
     */
    private RequestCallback uploadCallback = new RequestCallback<String>() {
        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            DialogUtils.showToast(MakeInquiryActivity.this, "提交失败");
            DialogUtils.dismissLoading(MakeInquiryActivity.this);
        }

        @Override
        public void onListSuccess(List<String> list) {
            super.onListSuccess(list);
            new InquiryApi().submitQuestionWithImages(describe, list, submitCallback);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
        }
    };
    /**
     * Closes the loading dialog whatever the outcome, which ends the photo path of the chain.
     */
    private RequestCallback submitCallback = new RequestCallback<String>() {
        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            DialogUtils.showToast(MakeInquiryActivity.this, "提交失败");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
            DialogUtils.dismissLoading(MakeInquiryActivity.this);
            if (success) {
                startActivity(new Intent(MakeInquiryActivity.this, MainActivity.class)
                        .putExtra("position", 2));
                EventBus.getDefault().post(new InquiryChangedEvent());
                finish();
            }
        }
    };

    /**
     * The checked flag is cleared so newly picked photos appear without a delete icon. A null
     * result from the picker adds nothing.
     */
    private void addPhotos(List<PhotoModel> newPhotos) {
        if (newPhotos != null) {
            for (PhotoModel photo : newPhotos) {
                photo.setChecked(false);
            }
            this.photos.addAll(newPhotos);
            photoAdapter.setPhotos(this.photos);
        }
    }

    private boolean validateInput() {
        boolean validate = true;
        // The text is trimmed first, so input made only of whitespace counts as empty and is
        // rejected.
        describe = describeInput.getText().toString().trim();
        if (TextUtils.isEmpty(describe)) {
            DialogUtils.showToast(this, "请输入咨询内容");
            validate = false;
        }
        return validate;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_inquiry_submit);
        titleBar.setTitle("在线咨询");
        submitButton = (TextView) findViewById(R.id.btn_submit);
        describeInput = (EditText) findViewById(R.id.et_describe);
        countView = (TextView) findViewById(R.id.tv_count);
        photoGrid = (ExpandGridView) findViewById(R.id.gv_photos);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitInquiry();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        photoPicker = new PhotoPicker(this);
        // The maximum of 9 passed here must agree with the limit checked in the add listener
        // below.
        photoAdapter = new PhotoGridAdapter(this, photos, 9);
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.setDeleteListener(new PhotoGridAdapter.OnDeletePhotoListener() {
            @Override
            public void onDeleteClick(int position) {
                if (photos != null) {
                    // The grid's position matches an index in photos, because the add cell is
                    // always appended after the real photos.
                    photos.remove(position);
                    photoAdapter.setPhotos(photos);
                }
            }
        });
        photoAdapter.setAddListener(new PhotoGridAdapter.OnAddPhotoListener() {
            @Override
            public void onAddClick(int photoCount) {
                // photoCount is the adapter's count of real photos, without the add cell. With 4
                // photos, for example, the picker is limited to 5 more.
                if (photoCount >= 9) {
                    DialogUtils.showToast(MakeInquiryActivity.this, "最多上传9张图片");
                } else {
                    photoPicker.setMaxCount(9 - photoCount);
                    photoPicker.pick();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the picker's own request code is handled. The loaded photos arrive
        // through the callback.
        if (resultCode == Activity.RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE)) {
            photoPicker.handleResult(requestCode, resultCode, data, new PhotoLoader.PhotoPickCallback() {
                @Override
                public void onPhotosLoaded(List<PhotoModel> photoModels) {
                    addPhotos(photoModels);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // No view id is handled here. The submit button uses its own listener.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
