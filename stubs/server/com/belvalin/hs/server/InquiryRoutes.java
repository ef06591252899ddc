// Stand-in for the patient app's backend: online inquiry (questions with photos, doctors' answers, follow-ups, adoption).
package com.belvalin.hs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.server.PatientServer.ApiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Questions are kept per account; doctors answer through {@link #answer} (as a doctor would in the doctors' app). */
public final class InquiryRoutes {
    private static final String BASE = "/fusCN/api/ask";
    private static final int PAGE_SIZE = 10;
    private static final Map<PatientServer, InquiryRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** One question of a patient. */
    public static final class Question {
        public final String id, account, content, postTime;
        /** The Qiniu keys of the photos. */
        public final List<String> imageKeys;
        public final List<Answer> answers = new ArrayList<>();

        Question(String id, String account, String content, List<String> imageKeys) {
            this.id = id;
            this.account = account;
            this.content = content;
            this.imageKeys = imageKeys;
            this.postTime = now();
        }

        public boolean adopted() {
            for (Answer a : answers) {
                if (a.adopted) {
                    return true;
                }
            }
            return false;
        }
    }

    /** One doctor's answer to a question and the conversation that follows it. */
    public static final class Answer {
        public final String id, doctorId, postTime;
        /** Doctor's messages and the patient's follow-ups (ask), in order; the first is the answer. */
        public final List<Message> messages = new ArrayList<>();
        public boolean adopted;

        Answer(String id, String doctorId) {
            this.id = id;
            this.doctorId = doctorId;
            this.postTime = now();
        }
    }

    public static final class Message {
        public final boolean ask;
        public final String content, postTime;

        Message(boolean ask, String content) {
            this.ask = ask;
            this.content = content;
            this.postTime = now();
        }
    }

    private final PatientServer s;
    private final List<Question> questions = new ArrayList<>();
    private int nextId = 1;

    private InquiryRoutes(PatientServer s) {
        this.s = s;
    }

    /** The inquiry state of this server. */
    public static InquiryRoutes of(PatientServer s) {
        return BY_SERVER.get(s);
    }

    static void register(final PatientServer s) {
        final InquiryRoutes q = new InquiryRoutes(s);
        BY_SERVER.put(s, q);

        // follow-up to an answer (answerId) / new question with the keys of its uploaded photos
        s.route("POST " + BASE + "/question", req -> {
            Account a = req.user();
            String content = req.required(req.body("content"), "请输入咨询内容");
            String answerId = req.body("answerId");
            if (answerId != null && !answerId.isEmpty()) {
                q.ownAnswer(a, answerId).messages.add(new Message(true, content));
                return null;
            }
            List<String> keys = new ArrayList<>();
            JSONArray images = req.body().getJSONArray("imageUri");
            if (images != null) {
                for (Object key : images) {
                    if (s.files.get(String.valueOf(key)) == null) {
                        throw new ApiError(PatientServer.CODE_FAIL, "图片不存在，请重新上传");
                    }
                    keys.add(String.valueOf(key));
                }
            }
            q.questions.add(new Question(String.valueOf(q.nextId++), a.account, content, keys));
            return null;
        });

        // my questions, newest first, paged by more_params {page}
        s.route("GET " + BASE + "/questions", req -> {
            Account a = req.user();
            List<Question> mine = q.questions(a.account);
            Collections.reverse(mine);
            int page = req.query("page") == null ? 1 : Integer.parseInt(req.query("page"));
            JSONArray content = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
                Question question = mine.get(i);
                JSONObject item = new JSONObject(true);
                item.put("questionId", question.id);
                item.put("postTime", question.postTime);
                item.put("content", question.content);
                item.put("answerNum", String.valueOf(question.answers.size()));
                item.put("isAdopt", question.adopted() ? "1" : "0");
                content.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("content", content);
            data.put("more", mine.size() > page * PAGE_SIZE);
            JSONObject more = new JSONObject(true);
            more.put("page", String.valueOf(page + 1));
            data.put("more_params", more);
            return data;
        });

        // one question: text, photo URLs and the doctors' answers
        s.route("GET " + BASE + "/question/{questionId}", req -> {
            Question question = q.ownQuestion(req.user(), req.path("questionId"));
            JSONObject data = new JSONObject(true);
            data.put("questionId", question.id);
            data.put("content", question.content);
            data.put("postTime", question.postTime);
            data.put("answerNum", String.valueOf(question.answers.size()));
            JSONArray urls = new JSONArray();
            for (String key : question.imageKeys) {
                urls.add(s.fileUrl(key));
            }
            data.put("imageUri", urls);
            JSONArray answers = new JSONArray();
            for (Answer answer : question.answers) {
                answers.add(q.row(answer, answer.messages.get(0)));
            }
            data.put("answers", answers);
            return data;
        });

        // the conversation with one doctor about a question
        s.route("GET " + BASE + "/doctor/{doctorId}/question/{questionId}", req -> {
            Question question = q.ownQuestion(req.user(), req.path("questionId"));
            JSONArray rows = new JSONArray();
            for (Answer answer : question.answers) {
                if (answer.doctorId.equals(req.path("doctorId"))) {
                    for (Message m : answer.messages) {
                        rows.add(q.row(answer, m));
                    }
                }
            }
            return rows;
        });

        // adopt an answer (the question is then answered)
        s.route("POST " + BASE + "/question/{answerId}/adopt", req -> {
            Answer answer = q.ownAnswer(req.user(), req.path("answerId"));
            for (Question question : q.questions) {
                if (question.answers.contains(answer) && question.adopted()) {
                    throw new ApiError(PatientServer.CODE_FAIL, "该问题已采纳回答");
                }
            }
            answer.adopted = true;
            return null;
        });
    }

    // ---- for tests: what the server holds, and the doctors' side ----

    /** The questions of an account, oldest first. */
    public List<Question> questions(String account) {
        synchronized (s) {
            List<Question> out = new ArrayList<>();
            for (Question question : questions) {
                if (question.account.equals(account)) {
                    out.add(question);
                }
            }
            return out;
        }
    }

    /** A doctor answers a question (or writes again in his conversation about it); returns the answer id. */
    public String answer(String questionId, String doctorId, String text) {
        synchronized (s) {
            if (s.doctor(doctorId) == null) {
                throw new IllegalArgumentException("no doctor " + doctorId);
            }
            for (Question question : questions) {
                if (question.id.equals(questionId)) {
                    Answer answer = null;
                    for (Answer a : question.answers) {
                        if (a.doctorId.equals(doctorId)) {
                            answer = a;
                        }
                    }
                    if (answer == null) {
                        answer = new Answer(String.valueOf(nextId++), doctorId);
                        question.answers.add(answer);
                    }
                    answer.messages.add(new Message(false, text));
                    return answer.id;
                }
            }
            throw new IllegalArgumentException("no question " + questionId);
        }
    }

    private Question ownQuestion(Account a, String questionId) throws ApiError {
        for (Question question : questions) {
            if (question.id.equals(questionId) && question.account.equals(a.account)) {
                return question;
            }
        }
        throw new ApiError(PatientServer.CODE_FAIL, "咨询不存在");
    }

    private Answer ownAnswer(Account a, String answerId) throws ApiError {
        for (Question question : questions(a.account)) {
            for (Answer answer : question.answers) {
                if (answer.id.equals(answerId)) {
                    return answer;
                }
            }
        }
        throw new ApiError(PatientServer.CODE_FAIL, "回答不存在");
    }

    /** An answer of a question or a conversation row. */
    private JSONObject row(Answer answer, Message m) {
        JSONObject doctor = s.doctor(answer.doctorId);
        JSONObject row = new JSONObject(true);
        row.put("answerId", answer.id);
        row.put("doctorId", answer.doctorId);
        row.put("doctorName", doctor.getString("name"));
        row.put("doctorPhoto", doctor.getString("avatar"));
        row.put("hospitalName", s.hospitalOfDoctor(answer.doctorId).getString("hospitalName"));
        row.put("content", m.content);
        row.put("postTime", m.postTime);
        row.put("isAsk", m.ask ? "1" : "0");
        row.put("isAdopt", answer.adopted ? "1" : "0");
        return row;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
