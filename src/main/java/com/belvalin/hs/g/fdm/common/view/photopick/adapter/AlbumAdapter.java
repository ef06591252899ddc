/*
 * Shows photo albums in a RecyclerView. onCreateViewHolder inflates the item_album row into an
 * AlbumViewHolder, and onBindViewHolder casts the holder back and fills it from the AlbumModel at
 * that position. Each row gets the album name, its photo count, a marker image shown only for the
 * album flagged as checked, and a cover image. The cover is loaded from the model's recent path
 * through one ImageLoader created per adapter.
 */
package com.belvalin.hs.g.fdm.common.view.photopick.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.R;
import com.belvalin.hs.g.fdm.common.entity.AlbumModel;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;

import java.util.ArrayList;

public class AlbumAdapter extends BaseListAdapter {

    private ImageLoader imageLoader;

    public AlbumAdapter(Context context, ArrayList<AlbumModel> list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns an AlbumViewHolder for every view
        // type.
        bindAlbum((AlbumViewHolder) holder, position);
    }


    public void bindAlbum(AlbumViewHolder holder, int position) {
        // The base adapter is used raw, so the element must be cast; a list holding anything but
        // AlbumModel fails here with ClassCastException.
        AlbumModel model = (AlbumModel) items.get(position);
        holder.nameText.setText(model.getName());
        // The count is shown with the Chinese counter for photos appended.
        holder.countText.setText(model.getCount() + "张");
        // GONE rather than INVISIBLE takes the marker out of the layout for unchecked albums.
        holder.indexImage.setVisibility(model.isCheck() ? View.VISIBLE : View.GONE);
        imageLoader.display(holder.albumImage, model.getRecent());
    }


    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.item_album, null));
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView albumImage, indexImage;
        public TextView nameText, countText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.iv_album_la);
            indexImage = (ImageView) itemView.findViewById(R.id.iv_index_la);
            nameText = (TextView) itemView.findViewById(R.id.tv_name_la);
            countText = (TextView) itemView.findViewById(R.id.tv_count_la);
        }
    }
}
