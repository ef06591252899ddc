/*
 * Binds PuerperaReservationInfo items to item_myreserve rows, showing hospital and appointment
 * date. Each cancel button forwards its row's item to the ItemCancelListener set by the activity.
 * The items list and inflater come from BaseListAdapter.
 */
package com.belvalin.hs.cn.patient.module.myreservation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.PuerperaReservationInfo;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

/**
 *  我的预约：孕产妇建卡
 */

public class ReservationAdapter extends BaseListAdapter<PuerperaReservationInfo, RecyclerView.ViewHolder> {

    /**
     * Read at click time rather than at bind time, so it must be set before any cancel button is
     * tapped, but may be set after rows are bound.
     */
    private ItemCancelListener<PuerperaReservationInfo> cancelListener;

    public ReservationAdapter(Context context, List<PuerperaReservationInfo> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReservationViewHolder(inflater.inflate(R.layout.item_myreserve, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is captured as final so each row's click handler refers to the reservation
        // bound to that row.
        final PuerperaReservationInfo reservation = items.get(position);
        ReservationViewHolder viewHolder = (ReservationViewHolder)holder;
        // A null entry skips binding, so a recycled holder keeps the texts and click listener from
        // its previous bind.
        if (reservation != null) {
            viewHolder.hospitalText.setText(reservation.hospital);
            viewHolder.dateText.setText(reservation.appointmentDate);
            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    cancelListener.onCancel(reservation);
                }
            });
        }
    }

    public void setCancelListener(ItemCancelListener<PuerperaReservationInfo> listener) {
        cancelListener = listener;
    }

    /**
     * Looks up the row's views once per inflated row so onBindViewHolder only sets values on them.
     */
    public static class ReservationViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainView;

        private TextView hospitalText;    // 就诊医院

        private TextView dateText;  // 预约日期

        private Button cancelButton;    // 取消按钮

        public ReservationViewHolder(View itemView) {
            super(itemView);
            mainView = (RelativeLayout) itemView.findViewById(R.id.main_view);
            hospitalText = (TextView) itemView.findViewById(R.id.jcName);
            dateText = (TextView) itemView.findViewById(R.id.jcTime);
            cancelButton = (Button) itemView.findViewById(R.id.cancel);
        }
    }
}
