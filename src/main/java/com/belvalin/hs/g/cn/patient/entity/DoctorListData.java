/*
 * A list response of doctor entries; its nested DoctorInfo has the same fields as the standalone
 * DoctorInfo but is a separate type, so the two are not interchangeable without copying fields.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

public class DoctorListData extends BaseListResponse<DoctorListData.DoctorInfo> {

    public static class DoctorInfo {
        public String id;
        public String name;
        public String gender;
        public String duty;
        public String department;
        public String address;
        public String intro;
        public String avatar;
    }
}
