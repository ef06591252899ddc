package com.belvalin.hs.g.cn.patient.entity;

import java.io.Serializable;

public class LiveAddressItem implements Serializable {

    public String mTvProvince;
    public String mTvCity;
    public String mTvArea;
    public String mTvStreet;
    public String mTvVillage;
    public String mTvProvinceCode;
    public String mTvCityCode;
    public String mTvAreaCode;
    public String mTvStreetCode;
    public String mTvVillageCode;
    public String mDetailText;

}
