/*
 * Detail of one question, holding its text, its image URIs and the list of conversation entries
 * that answer it.
 */
package com.belvalin.hs.g.cn.patient.entity;

import java.util.List;

public class InquiryDetailInfo {
    public String questionId, content, answerNum, postTime;
    public List<String> imageUri;
    public List<InquiryConversation> answers;

    public static class InquiryConversation {
        public String answerId;
        public String doctorId;
        public String doctorName;
        public String hospitalName;
        public String doctorPhoto;
        public String content;
        public String postTime;
        public String isAsk;
        public String isAdopt;

        /**
         * Both string flags read as true only for exactly "1"; null or any other value reads as
         * false.
         */
        public boolean isAdopt() {
            return "1".equals(isAdopt);
        }

        public boolean isAsk() {
            return "1".equals(isAsk);
        }
    }
}
