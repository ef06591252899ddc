/*
 * Question detail whose answers reuse the reply entry type from InquiryReplyListResponse.
 */
package com.belvalin.hs.g.cn.patient.entity;

import java.util.List;

public class InquiryReplyListInfo {
    public String questionId, content, answerNum, postTime;
    public List<String> imageUri;
    public List<InquiryReplyListResponse.InquiryReplyEntity> answers;
}
