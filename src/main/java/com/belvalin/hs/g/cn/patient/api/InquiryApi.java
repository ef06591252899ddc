/*
 * Wraps the ask-a-doctor question endpoints: fetching, submitting, listing and adopting answers
 * for questions. Submits and listings take the person card number from the current logged-in user
 * at call time, so they need a user in AccountManager; if getUser returns null, the field access
 * throws.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.cn.patient.entity.InquirySubmitEntity;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

import java.util.HashMap;
import java.util.List;

public class InquiryApi {
    private HttpUtil httpClient = new HttpUtil();

    public void getQuestion(String key, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/ask/question/" + key, params, callback);
    }

    /**
     * Sent as form body fields; answerId ties the new content to an existing answer.
     */
    public void submitQuestion(String answerId, String content, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        params.addBodyParam("content", content);
        params.addBodyParam("personcardNo", AccountManager.getInstance().getUser().personcard);
        params.addBodyParam("answerId", answerId);

        this.httpClient.post("https://www.patient-portal.example/fusCN/api/ask/question", params, callback);
    }

    /**
     * Posts to the same path as submitQuestion but as a JSON entity, which carries the image URL
     * list; no answerId is sent.
     */
    public void submitQuestionWithImages(String content, List<String> imageUrls, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();

        InquirySubmitEntity postEntity = new InquirySubmitEntity();
        postEntity.personcardNo = AccountManager.getInstance().getUser().personcard;
        postEntity.content = content;
        postEntity.imageUri = imageUrls;

        params.setJsonBody(postEntity);
        this.httpClient.post("https://www.patient-portal.example/fusCN/api/ask/question", params, callback);
    }

    public void listQuestions(HashMap<String, String> options, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        // The user's card number is added after the caller's options, so listings are always
        // scoped to the current user.
        params.addParams(options);
        params.addParam("personcardNo", AccountManager.getInstance().getUser().personcard);
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/ask/questions", params, callback);
    }

    public void adoptAnswer(String key, RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        // Adopting is a POST to the question's adopt path with no body fields.
        this.httpClient.post("https://www.patient-portal.example/fusCN/api/ask/question/" + key + "/adopt", params, callback);
    }

    /**
     * Arguments are question then doctor, but the path puts the doctor id first.
     */
    public void getDoctorQuestion( String questionId, String doctorId,RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        this.httpClient.get("https://www.patient-portal.example/fusCN/api/ask/doctor/" + doctorId + "/question/" + questionId, params, callback);
    }

}
