/*
 * A list response of replies to a question, each carrying the answering doctor's details and an
 * adoption flag.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

public class InquiryReplyListResponse extends BaseListResponse<InquiryReplyListResponse.InquiryReplyEntity> {
    public static class InquiryReplyEntity {
        public String answerId;
        public String postTime;
        public String content;
        public String doctorId;
        public String doctorName;
        public String doctorPhoto;
        public String hospitalName;
        public String isAdopt;

        /**
         * True only when isAdopt equals "1"; null reads as false.
         */
        public boolean isAdopt() {
            return "1".equals(isAdopt);
        }
    }
}
