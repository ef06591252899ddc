/*
 * Serializable address record that stores each administrative level twice, once as a display name
 * and once as a code, plus a free-text detail line.
 */
package com.belvalin.hs.g.cn.patient.entity;

import java.io.Serializable;

public class LiveAddressItem implements Serializable {

    public String province;
    public String city;
    public String area;
    public String street;
    public String village;
    public String provinceCode;
    public String cityCode;
    public String areaCode;
    public String streetCode;
    public String villageCode;
    public String detailAddress;

}
