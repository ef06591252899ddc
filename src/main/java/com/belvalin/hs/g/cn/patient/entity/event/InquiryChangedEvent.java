/*
 * Holds an isAdopt flag and a questionId; the no-argument constructor leaves them false and null.
 */
package com.belvalin.hs.g.cn.patient.entity.event;

public class InquiryChangedEvent {
    public boolean isAdopt;
    public String questionId;

    public InquiryChangedEvent(){

    }

    public InquiryChangedEvent(boolean isAdopt, String questionId) {
        this.isAdopt = isAdopt;
        this.questionId = questionId;
    }
}
