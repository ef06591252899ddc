/*
 * Shows a NumberPicker in a bottom-anchored AlertDialog for choosing one item. An item's text
 * comes from WheelItem.getWheelText, or from toString, with null shown as an empty string. The
 * dialog and picker are created once, on the first show, and reused. Each show rebuilds the
 * displayed values from the current items and restores selectedIndex. Confirming stores the picker
 * value as selectedIndex and reports it; cancelling leaves the selection unchanged.
 */
package com.belvalin.hs.g.fdm.common.view.wheelview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.belvalin.hs.g.fdm.common.R;

import java.util.ArrayList;

/**
 * 底部弹出的单列选择器，选项为String或WheelAdapter.WheelItem
 */
public class WheelView<T> {
    private Activity activity;
    private ArrayList<T> items = new ArrayList<>();
    private boolean cyclic = true;
    private int selectedIndex;
    private OnItemSelectedListener onItemSelectedListener;

    private AlertDialog dialog;
    private NumberPicker picker;

    public WheelView(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void show() {
        // With no items, nothing is shown; this also avoids a max value of -1.
        if (items.isEmpty() || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            createDialog();
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            if (item instanceof WheelAdapter.WheelItem) {
                texts[i] = ((WheelAdapter.WheelItem) item).getWheelText();
            } else {
                texts[i] = item == null ? "" : item.toString();
            }
        }
        // Resets the selection if the list has shrunk: a stored index of 5 with 3 items becomes 0.
        if (selectedIndex >= texts.length) {
            selectedIndex = 0;
        }
        // Clears the old values first so the old array, which may be shorter than the new range,
        // is never paired with it.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setWrapSelectorWheel(cyclic);
        picker.setValue(selectedIndex);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void createDialog() {
        picker = new NumberPicker(activity);
        picker.setId(R.id.np_wheel);
        // Blocks focus on the picker's inner text field so tapping it does not start editing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        dialog = new AlertDialog.Builder(activity)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        selectedIndex = picker.getValue();
                        // Checks the index against the current items, which setItems may have
                        // replaced while the dialog was open; the other two arguments are always 0
                        // here.
                        if (onItemSelectedListener != null && selectedIndex < items.size()) {
                            onItemSelectedListener.onItemSelected(selectedIndex, 0, 0);
                        }
                    }
                })
                .create();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index, int option2, int option3);
    }
}
