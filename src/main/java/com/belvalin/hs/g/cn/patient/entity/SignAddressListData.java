/*
 * Plain holder pairing a hospital id with its display name.
 */
package com.belvalin.hs.g.cn.patient.entity;

/**
 * 签约医院（按级别查询）
 */
public class SignAddressListData {
    public String hospitalId;
    public String hospitalName;
}
