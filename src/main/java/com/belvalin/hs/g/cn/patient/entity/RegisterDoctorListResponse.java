/*
 * Binds the shared list response to RegisterDoctorItem entries and adds no fields or behavior of
 * its own.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.cn.patient.entity.api.RegisterDoctorItem;
import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

public class RegisterDoctorListResponse extends BaseListResponse<RegisterDoctorItem> {

}
