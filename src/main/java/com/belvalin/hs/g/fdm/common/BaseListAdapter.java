/*
 * Adds a full refresh to the shared list adapter, plus an append that announces only the newly
 * added rows as inserted.
 */
package com.belvalin.hs.g.fdm.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<E, VH extends RecyclerView.ViewHolder> extends com.belvalin.hs.fdm.common.BaseListAdapter<E, VH> {

    public BaseListAdapter(Context context, List<E> items) {
        super(context, items);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 在列表末尾追加一页数据
     */
    public void appendData(List<E> data, int pageSize) {
        // start is read before addAll; e.g. 20 items plus 10 more notifies 10 insertions from
        // position 20.
        int start = getItemCount();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }
}
