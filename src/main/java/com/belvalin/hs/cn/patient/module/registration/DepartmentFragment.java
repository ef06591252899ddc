/*
 * Shows the registration categories of one department for the hospital passed to newInstance, and
 * opens the matching booking screen when a row is tapped. The hospital comes from the fragment
 * arguments in createView. The category list, department code and name arrive through setData,
 * which may run before or after initViews. If setData runs first, the stored list is handed to the
 * adapter when it is built; if it runs later, setItems pushes the list into the existing adapter.
 * The click handler reads these fields when the row is tapped, so it always uses the latest
 * setData values.
 */
package com.belvalin.hs.cn.patient.module.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.api.DepartmentItem;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.BaseListAdapter;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;

import java.util.List;

/**
 * 手把手展示分诊信息
 */
public class DepartmentFragment extends BaseFragment {
    private BaseRecyclerView recyclerView;
    private DepartmentAdapter adapter;
    private List<DepartmentItem.RegisterType> registerTypes;//科室列表
    private String deptCode;//科室code
    private String deptName;//科室name
    private RegisterHospitalItem hospitalInfo;//医院信息

    public static DepartmentFragment newInstance(RegisterHospitalItem hospitalInfo) {
        DepartmentFragment fragment = new DepartmentFragment();
        Bundle args = new Bundle();
        // The key must match the one read in createView, so the fragment needs to be built through
        // newInstance for getArguments to hold the hospital.
        args.putSerializable("hospital_info", hospitalInfo);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The hospital is read here rather than in initViews, so it is set before any click
        // handler can pass it on.
        hospitalInfo = (RegisterHospitalItem) getArguments().getSerializable("hospital_info");
        return inflater.inflate(R.layout.fragment_department, null);
    }


    @Override
    protected void initViews() {
        recyclerView = (BaseRecyclerView) findView(R.id.rv_department2);

        // registerTypes is still null here unless setData already ran; in that case the list
        // arrives later through setItems.
        adapter = new DepartmentAdapter(context, registerTypes);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The tapped row's orderNumType picks the target screen: "100" opens
                // DoctorOrderActivityNew and "102" opens ExpertClinicDoctorListActivity. Any other
                // value does nothing on click.
                if ("100".equals(registerTypes.get(position).getOrderNumType())) {//常规科室
                    Intent intent = new Intent(context, DoctorOrderActivityNew.class);
                    intent.putExtra("enterType", "generalClinic");
                    intent.putExtra("deptCode", deptCode);//进入常规科室的科室code
                    intent.putExtra("orderNumType", registerTypes.get(position).getOrderNumType());//当前科室的号源种类
                    intent.putExtra("deptName", deptName);//进入常规科室的科室name
                    intent.putExtra("hospitalInfo", hospitalInfo);//医院信息
                    context.startActivity(intent);
                } else if ("102".equals(registerTypes.get(position).getOrderNumType())) {//名医科室

                    // The extra keys in this branch ("hospital_info", "deptcode", "deptname") are
                    // spelled differently from the other branch, so each key must keep matching
                    // what its target screen reads.
                    Intent intent = new Intent(context, ExpertClinicDoctorListActivity.class);
                    intent.putExtra("hospital_info", hospitalInfo);
                    intent.putExtra("orderNumType", registerTypes.get(position).getOrderNumType());
                    intent.putExtra("deptcode", deptCode);
                    intent.putExtra("deptname", deptName);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Keeps the values for click handling and refreshes the adapter only when it already exists
     * and the list is non-null. A null list is still stored, but it is not pushed, so the adapter
     * keeps showing its previous items.
     */
    public void setData(List<DepartmentItem.RegisterType> registerTypes, String deptCode, String deptName) {
        this.registerTypes = registerTypes;
        this.deptCode = deptCode;
        this.deptName = deptName;
        if (adapter != null && this.registerTypes != null) {
            adapter.setItems(this.registerTypes);
        }
    }

    /**
     * Inner adapter that shows each category's out-patient name in one item_department row. items
     * is the base adapter's list.
     */
    public class DepartmentAdapter extends BaseListAdapter<DepartmentItem.RegisterType, RecyclerView.ViewHolder> {

        public DepartmentAdapter(Context context, List<DepartmentItem.RegisterType> data) {
            super(context, data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DepartmentViewHolder(inflater.inflate(R.layout.item_department, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DepartmentItem.RegisterType registerType = items.get(position);
            DepartmentViewHolder departmentViewHolder = (DepartmentViewHolder) holder;
            departmentViewHolder.nameText.setText(registerType.getOutPatName());
        }

        public class DepartmentViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameText;

            public DepartmentViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_department_type);
            }
        }
    }
}
