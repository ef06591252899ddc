/*
 * Lets the user pick up to a maximum number of photos from all images or one album, then returns
 * thumbnail file paths. PhotoLoader supplies albums, photo lists and thumbnails through callbacks
 * that refill lists shared with the two adapters. The selection lives in a map keyed by original
 * path, so checks survive album switches and reloads, and the confirm button shows its count.
 * initData relies on the views found in initView and on maxCount from preInit. Confirming turns
 * the selection into thumbnails, then sets an OK result holding their paths and finishes.
 */
package com.belvalin.hs.g.fdm.common.view.photopick;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvalin.hs.fdm.common.BaseActivity;
import com.belvalin.hs.g.fdm.common.R;
import com.belvalin.hs.g.fdm.common.callback.PhotoLoader;
import com.belvalin.hs.g.fdm.common.entity.AlbumModel;
import com.belvalin.hs.g.fdm.common.entity.PhotoModel;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.ScreenUtils;
import com.belvalin.hs.g.fdm.common.view.photopick.adapter.AlbumAdapter;
import com.belvalin.hs.g.fdm.common.view.photopick.adapter.PhotoAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片：全部图片或按相册浏览，勾选后点完成返回（生成缩略图）
 */
public class PhotoPickActivity extends BaseActivity implements PhotoAdapter.ItemCheckListener, PhotoAdapter.CameraClickListener {
    /**
     * Matches the camera result in onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 3002;

    private RecyclerView photoList;
    private RecyclerView albumList;
    private View albumLayout;
    private TextView albumText;
    private TextView allPhotoText;
    private Button confirmButton;

    private PhotoLoader photoLoader;
    private PhotoAdapter photoAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * The same list objects the adapters hold; they are cleared and refilled in place, then the
     * adapter is notified.
     */
    private ArrayList<PhotoModel> photos = new ArrayList<>();
    private ArrayList<AlbumModel> albums = new ArrayList<>();
    /**
     * Keyed by original path, so a PhotoModel from a later reload maps to the same entry;
     * insertion order is the order in which thumbnails are made and returned.
     */
    private Map<String, PhotoModel> selected = new LinkedHashMap<>();
    /**
     * null means all photos.
     */
    private String currentAlbum;
    private int maxCount;

    @Override
    protected void preInit() {
        // At least 1, and 9 when the extra is absent: an extra of 0 or -2 gives 1.
        maxCount = Math.max(1, getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9));
        photoLoader = new PhotoLoader(this);
    }

    @Override
    protected void initView() {
        titleBar.setTitle("选择图片");
        setContentView(R.layout.activity_photo_pick);
        photoList = (RecyclerView) findViewById(R.id.rv_photo_pick);
        albumList = (RecyclerView) findViewById(R.id.rv_album_pick);
        albumLayout = findViewById(R.id.ll_album_pick);
        albumText = (TextView) findViewById(R.id.tv_album_pick);
        allPhotoText = (TextView) findViewById(R.id.tv_all_photo_pick);
        confirmButton = (Button) findViewById(R.id.btn_confirm_pick);

        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        albumList.setLayoutManager(new LinearLayoutManager(this));

        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album text toggles the album panel; tapping the panel itself closes it.
                albumLayout.setVisibility(albumLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumLayout.setVisibility(View.GONE);
            }
        });
        allPhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAlbum(null);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        photoAdapter = new PhotoAdapter(this, photos, this, this);
        photoList.setAdapter(photoAdapter);
        // Subclassed to add a click handler on each bind; the bound position picks the album whose
        // name is loaded.
        albumAdapter = new AlbumAdapter(this, albums) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectAlbum(albums.get(position).getName());
                    }
                });
            }
        };
        albumList.setAdapter(albumAdapter);
        // Shows 完成(0/9) at start when maxCount is 9.
        updateConfirmText();
        loadPhotos();
        // Albums load separately from photos; a null result leaves the album list empty.
        photoLoader.loadAlbums(new PhotoLoader.AlbumCallback() {
            @Override
            public void onAlbumsLoaded(List<AlbumModel> data) {
                albums.clear();
                if (data != null) {
                    albums.addAll(data);
                }
                albumAdapter.notifyDataSetChanged();
            }
        });
    }

    private void selectAlbum(String album) {
        currentAlbum = album;
        albumText.setText(album == null ? "全部图片" : album);
        albumLayout.setVisibility(View.GONE);
        loadPhotos();
    }

    private void loadPhotos() {
        PhotoLoader.PhotoPickCallback callback = new PhotoLoader.PhotoPickCallback() {
            @Override
            public void onPhotosLoaded(List<PhotoModel> data) {
                photos.clear();
                if (data != null) {
                    for (PhotoModel photo : data) {
                        // Entries of type 0 keep whatever checked state the loader gave; the
                        // others are checked exactly when their path is selected.
                        if (photo.getType() != 0) {
                            photo.setChecked(selected.containsKey(photo.getOriginalPath()));
                        }
                    }
                    photos.addAll(data);
                }
                photoAdapter.notifyDataSetChanged();
            }
        };
        if (currentAlbum == null) {
            photoLoader.loadAllPhotos(callback);
        } else {
            photoLoader.loadAlbumPhotos(currentAlbum, callback);
        }
    }

    private void updateConfirmText() {
        confirmButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void confirm() {
        // Tapping with nothing selected only shows a toast.
        if (selected.isEmpty()) {
            DialogUtils.showToast(this, "请选择图片");
            return;
        }
        // The button stays disabled and loading shows until thumbnails return, so repeated taps
        // cannot start a second run; both are undone in the callback.
        confirmButton.setEnabled(false);
        DialogUtils.showLoading(this);
        // Passes a copy of the selected models, in selection order, together with the screen size.
        photoLoader.generateThumbnails(new ArrayList<>(selected.values()), ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight(), new PhotoLoader.PhotoPickCallback() {
                    @Override
                    public void onPhotosLoaded(List<PhotoModel> data) {
                        DialogUtils.dismissLoading(PhotoPickActivity.this);
                        confirmButton.setEnabled(true);
                        ArrayList<String> thumbPaths = new ArrayList<>();
                        for (PhotoModel photo : data) {
                            // Photos without a thumbnail path are left out: with 3 selected and
                            // one failing, 2 paths are returned; if none succeed, a toast shows
                            // and the activity stays open.
                            if (photo.getThumbPath() != null) {
                                thumbPaths.add(photo.getThumbPath());
                            }
                        }
                        if (thumbPaths.isEmpty()) {
                            DialogUtils.showToast(PhotoPickActivity.this, "图片读取失败");
                            return;
                        }
                        setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.EXTRA_THUMB_PATHS, thumbPaths));
                        finish();
                    }
                });
    }

    @Override
    public void onItemChecked(PhotoModel photoModel, CompoundButton view, boolean isChecked) {
        if (isChecked) {
            // At the limit a new check is undone on the model and the whole grid redrawn: with
            // maxCount 9 and 9 selected, a 10th check is reverted with a toast.
            if (selected.size() >= maxCount) {
                photoModel.setChecked(false);
                photoAdapter.notifyDataSetChanged();
                DialogUtils.showToast(this, "最多选择" + maxCount + "张图片");
                return;
            }
            selected.put(photoModel.getOriginalPath(), photoModel);
        } else {
            // Removing a path that is not selected changes nothing.
            selected.remove(photoModel.getOriginalPath());
        }
        updateConfirmText();
    }

    @Override
    public void onCameraClick(int position) {
        try {
            // ActivityNotFoundException means no app can take a photo, so a toast is shown
            // instead.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showToast(this, "无法打开相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code reloads nothing.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 拍照后重新读取图片，新照片出现在列表中
            loadPhotos();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open album panel; the null check covers a press before initView has
        // found the views.
        if (albumLayout != null && albumLayout.getVisibility() == View.VISIBLE) {
            albumLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
