/*
 * Supplies full-screen image pages for a pager, one page per path in the list given at
 * construction. getView inflates item_photo_view only when no recycled view is offered, and keeps
 * a PagerViewHolder in the view's tag so reused pages skip the findViewById lookup. Each page
 * resets its PhotoView, loads the path through an ImageLoader and closes the hosting Activity when
 * the image is tapped.
 */
package com.belvalin.hs.g.fdm.common.view.photopick.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.g.fdm.common.R;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.view.pager.BasePagerAdapter;
import com.belvalin.hs.g.fdm.common.view.photoview.PhotoView;
import com.belvalin.hs.g.fdm.common.view.photoview.PhotoViewCallbacks;

import java.util.List;

public class PhotoPagerAdapter extends BasePagerAdapter {
    private Context context;
    private List<String> paths;

    private ImageLoader imageLoader;

    public PhotoPagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        PagerViewHolder viewHolder;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_view, null);
            viewHolder = new PagerViewHolder(convertView);
        } else {
            // Relies on PagerViewHolder having stored itself as the tag when the view was first
            // inflated.
            viewHolder = (PagerViewHolder) convertView.getTag();
        }

        final PhotoView photoView = viewHolder.photoView;
        String path = paths.get(position);
        // Reset runs before the new image loads, so a recycled PhotoView starts from its reset
        // state rather than the previous page's.
        photoView.reset();
        // The tap handler casts context to Activity, so the adapter must be built with an Activity
        // context or a tap throws ClassCastException.
        photoView.setOnViewTapListener(new PhotoViewCallbacks.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ((Activity) context).finish();
            }
        });

        imageLoader.display(photoView, path);
        return convertView;
    }

    @Override
    public int getCount() {
        // Page count is read from the list on each call.
        return paths.size();
    }

    static class PagerViewHolder {
        public PhotoView photoView;

        public PagerViewHolder(View convertView) {
            // Tagging the view with its holder is what lets getView recover the holder for
            // recycled views.
            convertView.setTag(this);
            photoView = (PhotoView) convertView.findViewById(R.id.photoview);
        }
    }

}
