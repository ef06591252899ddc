/*
 * Fills a three-column photo picker grid from PhotoModel items, where an item's type picks its
 * cell: type 0 is a camera entry and type 1 a selectable photo. The public constructor computes
 * one square cell width from the screen width before any holder is created, and onCreateViewHolder
 * sizes every cell to it. Binding wires the camera cell to CameraClickListener. The photo cell's
 * checkbox clicks write the checked state back into the model, toggle a cover view and then notify
 * ItemCheckListener.
 */
package com.belvalin.hs.g.fdm.common.view.photopick.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.R;
import com.belvalin.hs.g.fdm.common.entity.PhotoModel;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.util.ScreenUtils;

import java.util.ArrayList;

public class PhotoAdapter extends BaseListAdapter<PhotoModel, RecyclerView.ViewHolder> {

    private ItemCheckListener itemCheckListener;
    private CameraClickListener cameraClickListener;

    /**
     * Number of columns the screen width is divided into; changing it has no effect on cell size
     * until calculateItemWidth runs again.
     */
    private int columnCount = 3;
    /**
     * Width and height in pixels of every cell, set by calculateItemWidth.
     */
    private int itemWidth;

    private ImageLoader imageLoader;

    /**
     * Private, so callers must use the four-argument constructor, which also computes itemWidth.
     */
    private PhotoAdapter(Context context, ArrayList<PhotoModel> list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }

    public PhotoAdapter(Context context, ArrayList<PhotoModel> list, ItemCheckListener itemCheckListener, CameraClickListener cameraClickListener) {
        this(context, list);
        // Must run before the first onCreateViewHolder, otherwise itemWidth is still 0 and cells
        // are created with zero size.
        calculateItemWidth();
        this.itemCheckListener = itemCheckListener;
        this.cameraClickListener = cameraClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // branch on the same value.
        return getItem(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            // 拍照入口
            case 0: {
                View view = inflater.inflate(R.layout.view_camera, null);
                // The view is inflated without a parent, so these fixed square params set the cell
                // to itemWidth by itemWidth.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, itemWidth);
                view.setLayoutParams(layoutParams);
                holder = new CameraViewHolder(view);
                break;
            }

            // Any type other than 0 gets a photo cell.
            default: {
                View view = inflater.inflate(R.layout.layout_photoitem, null);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, itemWidth);
                view.setLayoutParams(layoutParams);
                holder = new PhotoViewHolder(view);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PhotoModel model = getItem(position);

        switch (model.getType()) {
            case 0: {
                CameraViewHolder cameraHolder = (CameraViewHolder) holder;
                // Listeners are set again on every bind because holders are recycled; the position
                // reported is the one captured at bind time.
                cameraHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != cameraClickListener) cameraClickListener.onCameraClick(position);
                    }
                });
                break;
            }

            case 1: {
                PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
                final ImageView imageView = photoHolder.imageView;
                final CheckBox checkBox = photoHolder.checkBox;
                final View coverView = photoHolder.coverView;

                imageLoader.display(imageView, model.getOriginalPath(), ImageLoader.ImageSize.SMALL);
                // Tapping the image forwards to the checkbox, so both routes run the same toggle
                // logic below once.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkBox.performClick();

                    }
                });
                // Checked state comes from the model, not the recycled view, so a reused cell does
                // not keep another photo's selection.
                checkBox.setChecked(model.isChecked());

                if (checkBox.isChecked()) {
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the cover's layout space, so toggling it does not shift the
                    // cell.
                    coverView.setVisibility(View.INVISIBLE);
                }

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // CheckBox.performClick has already toggled the box when this runs, so
                        // isChecked is the new state, and it is stored in the model.
                        model.setChecked(checkBox.isChecked());

                        if (checkBox.isChecked()) {
                            coverView.setVisibility(View.VISIBLE);
                        } else {
                            coverView.setVisibility(View.INVISIBLE);
                        }

                        if (null != itemCheckListener) {
                            // The listener is told only after the model and cover have been
                            // updated.
                            itemCheckListener.onItemChecked(model, checkBox, checkBox.isChecked());
                        }
                    }
                });

                break;
            }
        }
    }

    /**
     * Splits the screen width minus the gaps between columns evenly; with a 1080 px screen, a 12
     * px gap and 3 columns, (1080 - 12 * 2) / 3 = 352 px, integer division dropping any remainder.
     */
    public void calculateItemWidth() {
        int spaceWidth = context.getResources().getDimensionPixelSize(R.dimen.S);
        itemWidth = (ScreenUtils.getScreenWidth() - spaceWidth * (columnCount - 1)) / columnCount;
    }


    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private CheckBox checkBox;
        private View coverView;

        public PhotoViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_photo_lpsi);
            DialogUtils.setupImageView(imageView);
            checkBox = (CheckBox) view.findViewById(R.id.cb_photo_lpsi);
            coverView = view.findViewById(R.id.iv_cover);
        }
    }

    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public CameraViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.tv_camera_vc);
        }
    }

    /**
     * Called after each checkbox click with the photo, the clicked checkbox and its new checked
     * state.
     */
    public interface ItemCheckListener {
        public void onItemChecked(PhotoModel photoModel, CompoundButton view, boolean isChecked);
    }

    public interface CameraClickListener {
        public void onCameraClick(int position);
    }
}
