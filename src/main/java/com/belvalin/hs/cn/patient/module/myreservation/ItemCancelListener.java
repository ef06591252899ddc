/*
 * Lets a list adapter pass the row whose cancel button was tapped.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

/**
 * 控制Item中点击取消按钮的事件接口
 */
public interface ItemCancelListener<T> {

    void onCancel(T reservation);
}
