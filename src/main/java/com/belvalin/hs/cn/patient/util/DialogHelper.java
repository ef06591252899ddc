/*
 * Builds Android dialogs from inflated layouts that hold a message TextView and one or two button
 * TextViews, and returns each Dialog so callers can dismiss it later. createDialog sizes a Dialog
 * with the FullScreenDialog style and shows it only for a live Activity. showColoredConfirmDialog,
 * showConfirmDialog and showOrderAlertDialog go through createDialog, while the other three
 * builders rely on DialogUtils.createDialog. Each button handler dismisses the dialog before
 * forwarding the click to the caller's listener, which may be null. Empty button text falls back
 * to the ok or cancel string resources.
 */
package com.belvalin.hs.cn.patient.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.ScreenUtils;

public class DialogHelper {

	/**
	 * dp转px
	 */
	private static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 290 dp at density 2.75 is
		// 797.5, plus 0.5 gives 798 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 显示默认对话框box
	 * @param width    为0时按屏幕宽度计算
	 * @param height   为0时按屏幕高度计算
	 */
	public static Dialog createDialog(Context context, View contentView,
			int width, int height, boolean isTouchOutsideCanceled) {
		Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
		
		// A zero size falls back to fixed screen fractions: 480/720 of the width and 260/1280 of
		// the height. On a 1080 x 1920 screen that gives 720 x 390 px. Multiplying before dividing
		// keeps integer precision.
		int widthPixels = (width == 0 ? ScreenUtils.getScreenWidth()*480/720 : width);
		int heightPixels = (height == 0 ? ScreenUtils.getScreenHeight()*260/1280 : height);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(
				widthPixels, heightPixels));
		dialog.setCanceledOnTouchOutside(isTouchOutsideCanceled);
		// The back key still cancels the dialog even when outside touches are set to be ignored.
		dialog.setCancelable(true);
		// The dialog is shown only for an Activity that is not finishing. For any other Context,
		// or for a finishing Activity, it is returned unshown and the caller must decide whether
		// to show it.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 带颜色设置的确认对话框
	 */
	public static Dialog showColoredConfirmDialog(final Context context, String msg, int msgColor, String confirmTxt, int confirmTxtColor,
			final View.OnClickListener confirmListener, String cancelTxt, int cancelTxtColor, final View.OnClickListener cancelListener) {
		final View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
		// Passing 0, 0 selects the screen-fraction size, and false stops outside touches from
		// closing the dialog. createDialog may already have shown the dialog, so the text and
		// colors set below are applied to a visible dialog.
		final Dialog dialog = createDialog(context, view, 0, 0, false);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_confirm_msg);
		// The color arguments are applied as color int values, not as resource ids.
		tvMsg.setTextColor(msgColor);
		TextView btnCancel = (TextView) view.findViewById(R.id.btn_confirm_left);
		btnCancel.setTextColor(cancelTxtColor);
		TextView btnConfirm = (TextView) view.findViewById(R.id.btn_confirm_right);
		btnConfirm.setTextColor(confirmTxtColor);

		tvMsg.setText(msg);
		
		btnCancel.setText(TextUtils.isEmpty(cancelTxt)?context.getString(R.string.cancel):cancelTxt);
		btnConfirm.setText(TextUtils.isEmpty(confirmTxt)?context.getString(R.string.ok):confirmTxt);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first means the caller's listener runs with this dialog already
				// closed. A null listener simply closes it.
				dialog.dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		return dialog;
	}

	/**
	 * 确认对话框（单按钮）
	 */
	public static Dialog showAlertDialog(Context context, String msg, String btnTxt, final View.OnClickListener listener) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.layout_alert_without_title, null);
		// Sizing and showing are left to DialogUtils.createDialog rather than this class's
		// createDialog, so the dialog follows that helper's behavior.
		final Dialog dialog = DialogUtils.createDialog(context, view);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_confirm_msg);
		TextView btnConfirm = (TextView) view
				.findViewById(R.id.btn_confirm_right);

		tvMsg.setText(msg);
		btnConfirm.setText(TextUtils.isEmpty(btnTxt) ? context.getString(R.string.ok) : btnTxt);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return dialog;
	}

	/**
	 * 确认对话框（双按钮）
	 */
	public static Dialog showConfirmDialog(final Context context, String msg,
                                           String confirmTxt, final View.OnClickListener confirmListener,
                                           String cancelTxt, final View.OnClickListener cancelListener) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog, null);
		final Dialog dialog = createDialog(context, view, 0, 0, false);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_confirm_msg);
		TextView btnCancel = (TextView) view
				.findViewById(R.id.btn_confirm_left);
		TextView btnConfirm = (TextView) view
				.findViewById(R.id.btn_confirm_right);

		tvMsg.setText(msg);
		btnCancel.setText(TextUtils.isEmpty(cancelTxt) ? context.getString(R.string.cancel) : cancelTxt);
		btnConfirm.setText(TextUtils.isEmpty(confirmTxt) ? context.getString(R.string.ok) : confirmTxt);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		return dialog;
	}
	
	public static Dialog showOrderAlertDialog(Context context, String msg, String btnTxt, final View.OnClickListener listener) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.layout_alert_order, null);
		// Unlike the other builders, this one uses a fixed 290 x 140 dp box, converted to pixels
		// for the device density.
		final Dialog dialog = createDialog(context, view, dpToPx(context,290), dpToPx(context,140),false);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_confirm_msg);
		TextView btnConfirm = (TextView) view
				.findViewById(R.id.btn_confirm_right);

		tvMsg.setText(msg);
		btnConfirm.setText(TextUtils.isEmpty(btnTxt) ? context.getString(R.string.ok) : btnTxt);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return dialog;
	}

	/**
	 * 无标题的确认对话框（双按钮）
	 * @param msg 提示语
	 * @param confirmTxt 确认按钮文字
	 * @param confirmListener 确认点击事件
	 * @param cancelTxt 取消按钮文字
	 * @param cancelListener 取消点击事件
	 */
	public static Dialog showConfirmNoTitleDialog(final Context context, String msg,
                                           String confirmTxt, final View.OnClickListener confirmListener,
                                           String cancelTxt, final View.OnClickListener cancelListener) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.layout_confirm_without_title, null);
		// Follows the same two-button flow as showConfirmDialog, but uses the untitled layout and
		// DialogUtils sizing.
		final Dialog dialog = DialogUtils.createDialog(context, view);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_confirm_msg);
		TextView btnCancel = (TextView) view
				.findViewById(R.id.btn_confirm_left);
		TextView btnConfirm = (TextView) view
				.findViewById(R.id.btn_confirm_right);
		tvMsg.setText(msg);
		btnCancel.setText(TextUtils.isEmpty(cancelTxt) ? context.getString(R.string.cancel) : cancelTxt);
		btnConfirm.setText(TextUtils.isEmpty(confirmTxt) ? context.getString(R.string.ok) : confirmTxt);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		return dialog;
	}

	/**
	 * 自定义样式的提示对话框（单按钮）
	 */
	public static Dialog showCustomAlertDialog(Context context, String msg, String btnTxt, final View.OnClickListener listener) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.layout_alert_custom, null);
		final Dialog dialog = DialogUtils.createDialog(context, view);
		// This layout uses its own view ids, tv_msg and btn_confirm, instead of the tv_confirm_msg
		// and btn_confirm_right ids the other builders look up.
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		TextView btnConfirm = (TextView) view.findViewById(R.id.btn_confirm);

		tvMsg.setText(msg);
		btnConfirm.setText(TextUtils.isEmpty(btnTxt) ? context.getString(R.string.ok) : btnTxt);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return dialog;
	}
}
