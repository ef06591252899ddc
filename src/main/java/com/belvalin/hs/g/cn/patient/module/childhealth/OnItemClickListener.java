/*
 * Callback for a tap on a list item, handed the item itself.
 */
package com.belvalin.hs.g.cn.patient.module.childhealth;

public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
