/*
 * A list response of health tips, each pairing the tip text with an ago string that gives its age
 * as supplied.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

public class HealthTipsListResponse extends BaseListResponse<HealthTipsListResponse.HealthTip> {

    public static class HealthTip {
        public String tip;
        public String ago;
    }

}
