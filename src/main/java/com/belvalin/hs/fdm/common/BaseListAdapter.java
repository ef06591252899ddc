/*
 * RecyclerView adapter base that holds the list and a LayoutInflater; a null list counts as zero
 * items. setItems replaces the list and refreshes everything, while updateItems can instead report
 * only an appended tail.
 */
package com.belvalin.hs.fdm.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

/********************************************
 * 列表适配器基类
 * <p/>
 * 设计说明：
 * 1、使用泛型，减少强制类型转换，list中的数据类只要符合业务逻辑，直接使用该类
 ********************************************/
public abstract class BaseListAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<E> items;

    protected Context context;
    protected LayoutInflater inflater;
    protected boolean enabled = false;


    public BaseListAdapter(Context context, List<E> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<E> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * 更新数据
     *
     * @param datas
     * @param type  0:全部更新 其他:从原有数量处开始通知变化
     */
    public void updateItems(List<E> datas, int type) {
        if (type == 0) {
            items = datas;
            notifyDataSetChanged();
        } else {
            // Any type other than 0 treats the new list as the old one plus appended items: with
            // 10 old items and 15 new ones, items 10 to 14 are reported as inserted via
            // notifyItemRangeInserted(10, 5).
            int start = this.getItemCount();
            items = datas;
            notifyItemRangeInserted(start, items.size() - start);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    public E getItem(int pos){
        return items.get(pos);
    }
}
