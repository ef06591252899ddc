/*
 * Outgoing payload that pairs text content and image URIs with a card number and an answer id.
 */
package com.belvalin.hs.g.cn.patient.entity;

import java.util.List;

public class InquirySubmitEntity {
    public String personcardNo;
    public String answerId;
    public String content;
    public List<String> imageUri;
}
