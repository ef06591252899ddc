/*
 * A list response of question summaries, each with an answer count, an adoption flag and a signed
 * marker.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

public class InquiryListResponse extends BaseListResponse<InquiryListResponse.InquiryEntity> {
    public static class InquiryEntity {
        public String questionId;
        public String postTime;
        public String content;
        public String answerNum;
        public String isAdopt;
        public boolean signed;

        /**
         * Marks the entry as adopted by writing "1", the same encoding that the isAdopt checks in
         * this package test for.
         */
        public void setAdopt() {
            isAdopt = "1";
        }

    }
}
