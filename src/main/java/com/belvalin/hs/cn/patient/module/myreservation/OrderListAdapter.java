/*
 * Shows a list of order records as RecyclerView rows inflated from item_registration, each with
 * order number, patient name, hospital, doctor, time range, card number, department, date and a
 * status label. onCreateViewHolder inflates a row and OrderViewHolder looks up its child views
 * once. onBindViewHolder then fills those views from the item at the given position. The cancel
 * icon on each row passes its item to the ItemCancelListener given to setListener, so setListener
 * has to be called before a user can tap cancel.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.OrderInfoItem;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

public class OrderListAdapter extends BaseListAdapter<OrderInfoItem, RecyclerView.ViewHolder> {
    /**
     * Gets cancel taps from every row. It stays null until setListener is called.
     */
    private ItemCancelListener<OrderInfoItem> listener;

    public OrderListAdapter(Context context, List<OrderInfoItem> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(inflater.inflate(R.layout.item_registration, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A null entry skips all binding, so the holder keeps whatever an earlier bind left in its
        // views.
        final OrderInfoItem item = items.get(position);
        OrderViewHolder vh = (OrderViewHolder) holder;
        if (item != null) {
            vh.orderNumView.setText(item.getOrderId());
            vh.nameView.setText(item.getUserName());
            vh.hospitalView.setText(item.getHospitalName());
            // With no doctor name the title shows the clinic label and the doctor text is cleared.
            // Clearing matters because holders are recycled and would otherwise keep an earlier
            // row's name. With a name, the title shows the expert label and the name.
            if (TextUtils.isEmpty(item.getDoctorName())) {
                vh.doctorTitleView.setText("门诊");
                vh.doctorView.setText("");
            } else {
                vh.doctorTitleView.setText("专家");
                vh.doctorView.setText(item.getDoctorName());
            }
            // For example, start "08:00" and end "09:00" give "08:00-09:00". A null part is
            // printed as "null" by string concatenation.
            vh.timeView.setText(item.getStartTime() + "-" + item.getEndTime());
            vh.cardNumView.setText(item.getCardNo());
            vh.departmentView.setText(item.getDeptName());
            vh.dateView.setText(item.getReservationDate());
            //取消预约
            vh.cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is captured when the row is bound, so a tap reports that order even
                    // if positions change later. The listener field is read at tap time, not at
                    // bind time.
                    listener.onCancel(item);
                }
            });
            // String.valueOf lets the cases match whether the status comes back as a number or a
            // string. Codes "1" to "6" each get a label, and only "1" marks the view selected. Any
            // other value blanks the text but leaves the selected state from an earlier bind.
            switch (String.valueOf(item.getOrderStatus())) {
                case "1":
                    vh.statusView.setText("已预约");
                    vh.statusView.setSelected(true);
                    break;
                case "2":
                    vh.statusView.setText("已退号");
                    vh.statusView.setSelected(false);
                    break;
                case "3":
                    vh.statusView.setText("已履约");
                    vh.statusView.setSelected(false);
                    break;
                case "4":
                    vh.statusView.setText("爽约");
                    vh.statusView.setSelected(false);
                    break;
                case "5":
                    vh.statusView.setText("停诊");
                    vh.statusView.setSelected(false);
                    break;
                case "6":
                    vh.statusView.setText("替诊");
                    vh.statusView.setSelected(false);
                    break;
                default:
                    vh.statusView.setText("");
                    break;
            }
            // The cancel icon is visible only when the status equals the string "1"; for example,
            // "1" shows it and "2" hides it with GONE.
            if ("1".equals(item.getOrderStatus())) {
                vh.cancelView.setVisibility(View.VISIBLE);
            } else {
                vh.cancelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the row's views so binding doesn't repeat findViewById. The doctor title comes from
     * tv_doctor1 and the status label from tv_ordered.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView orderNumView;
        TextView nameView;
        TextView hospitalView;
        TextView doctorView;
        TextView doctorTitleView;
        TextView timeView;
        ImageView cancelView;
        TextView dateView;
        TextView statusView;
        TextView cardNumView;
        TextView departmentView;

        OrderViewHolder(View itemView) {
            super(itemView);
            orderNumView = (TextView) itemView.findViewById(R.id.tv_order_num);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            hospitalView = (TextView) itemView.findViewById(R.id.tv_hospital);
            doctorView = (TextView) itemView.findViewById(R.id.tv_doctor);
            doctorTitleView = (TextView) itemView.findViewById(R.id.tv_doctor1);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            cancelView = (ImageView) itemView.findViewById(R.id.iv_cancel_order);
            cardNumView = (TextView) itemView.findViewById(R.id.card_num);
            departmentView = (TextView) itemView.findViewById(R.id.tv_department);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            statusView = (TextView) itemView.findViewById(R.id.tv_ordered);
        }

    }

    /**
     * Replacing the listener also affects rows that are already bound, because their click
     * handlers read this field when tapped.
     */
    public void setListener(ItemCancelListener<OrderInfoItem> listener) {
        this.listener = listener;
    }
}
