/*
 * Shows reservation records as rows from item_myreserve, each with a hospital name, a schedule
 * date and a cancel button. onCreateViewHolder inflates a row and a private view holder looks up
 * its views once. onBindViewHolder sets the two texts and attaches a click handler that passes the
 * row's item to the listener given to setListener. The handler reads the listener field at tap
 * time, so a listener has to be set before any cancel button is tapped.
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
import com.belvalin.hs.g.cn.patient.entity.api.ReservationSuccessItem;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import java.util.List;

public class ReservationCancelAdapter extends BaseListAdapter<ReservationSuccessItem, RecyclerView.ViewHolder> {

    /**
     * Gets cancel taps from every row. It stays null until setListener is called.
     */
    private ItemCancelListener<ReservationSuccessItem> listener;

    public ReservationCancelAdapter(Context context, List<ReservationSuccessItem> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReservationCancelViewHolder(inflater.inflate(R.layout.item_myreserve, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry skips binding, so a recycled holder keeps the previous row's texts and
        // click handler.
        final ReservationSuccessItem item = items.get(position);
        ReservationCancelViewHolder vh = (ReservationCancelViewHolder) holder;
        if (item != null) {
            vh.nameView.setText(item.getHospitalName());
            vh.timeView.setText(item.getScheduleDate());
            // Each bind attaches a new handler, replacing the one a recycled button held before,
            // so a tap always reports the item bound last.
            vh.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel(item);
                }
            });
        }
    }

    /**
     * The new listener takes effect at once for rows already on screen, since their handlers read
     * this field on each tap.
     */
    public void setListener(ItemCancelListener<ReservationSuccessItem> listener) {
        this.listener = listener;
    }

    /**
     * Holds the container, two text views and cancel button found by id in the inflated row.
     */
    private static class ReservationCancelViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainView;
        private TextView nameView;
        private TextView timeView;
        private Button cancelButton;

        public ReservationCancelViewHolder(View itemView) {
            super(itemView);
            mainView = (RelativeLayout) itemView.findViewById(R.id.main_view);
            nameView = (TextView) itemView.findViewById(R.id.jcName);
            timeView = (TextView) itemView.findViewById(R.id.jcTime);
            cancelButton = (Button) itemView.findViewById(R.id.cancel);
        }


    }

}
