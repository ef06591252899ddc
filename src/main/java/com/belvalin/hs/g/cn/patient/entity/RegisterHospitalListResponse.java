/*
 * Binds the shared list response to RegisterHospitalItem entries and adds no fields or behavior of
 * its own.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;
import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

public class RegisterHospitalListResponse extends BaseListResponse<RegisterHospitalItem> {
}
