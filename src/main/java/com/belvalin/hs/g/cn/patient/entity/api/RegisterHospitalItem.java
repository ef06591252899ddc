package com.belvalin.hs.g.cn.patient.entity.api;

/**
 * 可挂号医院；isOpen 为 1 时可预约
 */
public class RegisterHospitalItem extends HospitalItem {
}
