/*
 * Backs a grid of picked photos with a fixed maximum. It keeps its own copy of the caller's list,
 * plus a trailing empty PhotoModel as the "add" cell while there are fewer photos than the
 * maximum. Tapping a photo toggles its delete icon and checked flag. Tapping the add cell reports
 * the current photo count to addListener, and tapping the delete icon reports the position to
 * deleteListener, which is expected to remove the photo and call setPhotos. Every cell is a square
 * sized from the screen width.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.fdm.common.entity.PhotoModel;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    OnAddPhotoListener addListener;
    OnDeletePhotoListener deleteListener;
    private List<PhotoModel> photos;
    private ImageLoader imageLoader;
    /**
     * Edge length in pixels of each square cell, computed once in the constructor.
     */
    private int itemSize;
    private int columnCount = 4;
    /**
     * The default is always replaced by the constructor's max argument.
     */
    private int maxCount = 6;
    /**
     * Number of real photos, excluding the add cell. It decides whether the last position is the
     * add cell.
     */
    private int photoCount;
    public PhotoGridAdapter(Context context, List<PhotoModel> photos, int max) {
        this.context = context;
        this.imageLoader = new ImageLoader(context);
        this.maxCount = max;
        // No observer is attached yet, so there is nothing to notify.
        updatePhotos(photos, false);
        computeItemSize();
    }

    public void computeItemSize() {
        int width = ScreenUtils.getScreenWidth();
        int margin = context.getResources().getDimensionPixelSize(R.dimen.S);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.XL);
        // The width is shared among four columns after three inner gaps and two outer paddings.
        // For example, a width of 1080 with a margin of 10 and padding of 30 gives (1080 - 30 -
        // 60) / 4 = 247 after integer division.
        itemSize = (width - margin * (columnCount - 1) - padding * 2) / columnCount;
    }

    public void setAddListener(OnAddPhotoListener listener) {
        addListener = listener;
    }

    public void setDeleteListener(OnDeletePhotoListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setPhotos(List<PhotoModel> photos) {
        updatePhotos(photos, true);
    }

    /**
     * A null list is ignored and the previous contents stay. Because the caller's list is copied,
     * later changes to it show only after setPhotos.
     */
    private void updatePhotos(List<PhotoModel> photos, boolean notify) {
        if (photos != null) {
            if (this.photos == null) {
                this.photos = new ArrayList<>();
            }
            // The count is taken from the caller's list before the add cell is appended. With max
            // 9, nine photos give nine cells and no add cell, while three photos give four cells.
            photoCount = photos.size();
            this.photos.clear();
            this.photos.addAll(photos);
            // An empty model at the end serves as the "add photo" cell
            if (photoCount < maxCount) {
                PhotoModel model = new PhotoModel();
                this.photos.add(model);
            }
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoHolder holder;
        if (convertView == null) {
            // The view is inflated without a parent, so the square layout params are set
            // explicitly for the size to take effect.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_inquiry_photo, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
            convertView.setLayoutParams(params);
            holder = new PhotoHolder();
            convertView.setTag(holder);
            holder.image = (ImageView) convertView.findViewById(R.id.tupian);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.dele_icon);
        }else{
            holder = (PhotoHolder) convertView.getTag();
        }
        if (photos != null && photos.get(position) != null) {
            final PhotoHolder itemHolder = holder;
            // The last position is the add cell only while there is room. With 3 photos and max 9,
            // position 3 shows the add image and hides the delete icon.
            if (position == photos.size() - 1 && photoCount < maxCount) {
                imageLoader.display(itemHolder.image, "", R.mipmap.question_add_pic);
                itemHolder.image.setContentDescription("添加图片");
                itemHolder.deleteIcon.setVisibility(View.GONE);
            } else {
                imageLoader.display(itemHolder.image, photos.get(position).getThumbPath());
                itemHolder.image.setContentDescription(null);
                // The delete icon is restored from the checked flag, so a recycled view shows the
                // right state for this photo.
                itemHolder.deleteIcon.setVisibility(photos.get(position).isChecked() ? View.VISIBLE : View.GONE);
            }
            // Listeners are set again on every bind so the captured position matches the view's
            // current position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same add-cell test is repeated at click time against the current list
                    // size.
                    if (position == photos.size() - 1 && photoCount < maxCount) {
                        if (addListener != null) {
                            addListener.onAddClick(photoCount);
                        }
                    } else {
                        // The icon and the checked flag are toggled together, so later binds
                        // redraw the same state.
                        if (itemHolder.deleteIcon.getVisibility() == View.VISIBLE) {
                            itemHolder.deleteIcon.setVisibility(View.GONE);
                            photos.get(position).setChecked(false);
                        } else {
                            itemHolder.deleteIcon.setVisibility(View.VISIBLE);
                            photos.get(position).setChecked(true);
                        }
                    }
                }
            });
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is reported. Removing the photo and calling setPhotos is
                    // left to the listener.
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick(position);
                    }
                }
            });
        }
        return convertView;
    }

    public static class PhotoHolder {
        ImageView image;
        ImageView deleteIcon;
    }

    public interface OnAddPhotoListener {
        void onAddClick(int count);
    }

    public interface OnDeletePhotoListener {
        void onDeleteClick(int position);
    }
}
