/*
 * Robolectric tests of the inquiry detail screen against the fake backend. Before each test one
 * question is asked and answered; open then starts the activity with the question, answer and
 * doctor ids and the adopted flag as extras. The first test sends a follow-up with the Enter key,
 * pulls to refresh to see a new doctor reply, adopts the answer and confirms the dialog. The
 * second covers an empty follow-up and an adopted question. Results are checked both in the list
 * rows and in the fake server's conversation.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import static com.belvalin.hs.cn.patient.module.inquiry.Inquiries.drag;
import static com.belvalin.hs.cn.patient.module.inquiry.Inquiries.row;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.event.InquiryChangedEvent;
import com.belvalin.hs.server.InquiryRoutes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InquiryDetailActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Inquiries patient;
    private String question;
    private String answer;
    private InquiryDetailActivity screen;
    private RecyclerView list;
    /**
     * Filled only while this test instance is registered with EventBus, around the dialog
     * confirmation.
     */
    private final List<InquiryChangedEvent> events = new ArrayList<>();

    @Before
    public void askAndGetAnAnswer() throws Exception {
        patient = new Inquiries(backend);
        question = patient.ask("最近睡眠不好，怎么调理？");
        // The returned answer id is what open passes to the screen.
        answer = patient.server().answer(question, "2001", "睡前少看手机，规律作息。");
    }

    @Subscribe
    public void onEvent(InquiryChangedEvent event) {
        events.add(event);
    }

    private void open(boolean adopted) {
        screen = Robolectric.buildActivity(InquiryDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InquiryDetailActivity.class)
                .putExtra("extra_question_id", question)
                .putExtra("extra_answer_id", answer)
                .putExtra("extra_doctor_id", "2001")
                .putExtra("extra_inquiry_adopt", adopted)).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The list loads asynchronously, so the test waits for its adapter before reading rows.
        await(() -> list.getAdapter() != null);
    }

    private void sendFollowUp(String text) {
        EditText input = (EditText) screen.findViewById(R.id.et_reply);
        input.setText(text);
        // Only the key-down Enter event is dispatched; that alone sends the follow-up.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private String text(int position, int id) {
        return Inquiries.text(row(list, position), id);
    }

    private List<InquiryRoutes.Message> conversation() {
        // The messages of the first question's first answer: index 0 is the doctor's answer, so
        // the follow-up lands at index 1.
        return patient.server().questions(Inquiries.MOBILE).get(0).answers.get(0).messages;
    }

    @Test
    public void aFollowUpIsSentAndShownAndTheAnswerIsAdopted() {
        open(false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("王丽华", text(0, R.id.tv_doctor_name));
        assertEquals("睡前少看手机，规律作息。", text(0, R.id.tv_doctor_reply));

        sendFollowUp("需要吃药吗？");
        // The follow-up appears as a second row once it has been sent.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("需要吃药吗？", text(1, R.id.tv_content));
        assertEquals("", ((EditText) screen.findViewById(R.id.et_reply)).getText().toString());
        assertTrue(conversation().get(1).ask);
        assertEquals("需要吃药吗？", conversation().get(1).content);

        // the doctor writes back; a pull shows it, without the doctor's card
        patient.server().answer(question, "2001", "暂时不需要，先调整作息。");
        // A 400px downward drag takes the pull view past its threshold and starts a header
        // refresh.
        drag(screen.findViewById(R.id.pull_view), 400);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("暂时不需要，先调整作息。", text(2, R.id.tv_doctor_reply));
        // Later doctor replies hide the doctor info block that the first row shows.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.ll_doctor_info).getVisibility());

        screen.findViewById(R.id.tv_adopt).performClick();
        // Adopting hides the operation bar; the server flag is then checked directly.
        await(() -> screen.findViewById(R.id.ll_operation).getVisibility() == View.GONE);
        assertTrue(patient.server().questions(Inquiries.MOBILE).get(0).answers.get(0).adopted);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("已采纳内容，祝您身体健康", Inquiries.text(dialog.getWindow().getDecorView(), R.id.tv_msg));
        await(() -> row(list, 0).findViewById(R.id.tv_adopt_tag).getVisibility() == View.VISIBLE);

        // Registering only around the click captures exactly the event the confirm button posts;
        // the finally block keeps this instance from staying subscribed if the click throws.
        EventBus.getDefault().register(this);
        try {
            dialog.findViewById(R.id.btn_confirm).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Confirming the dialog starts MainActivity and posts one adoption event for this
        // question.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, events.size());
        assertTrue(events.get(0).isAdopt);
        assertEquals(question, events.get(0).questionId);
    }

    @Test
    public void anEmptyFollowUpIsRefusedAndAnAdoptedQuestionHasNoInputBar() {
        open(false);
        // Whitespace alone counts as empty: a toast is shown, and the server conversation still
        // holds only the doctor's answer.
        sendFollowUp("  ");
        assertEquals("追问内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, conversation().size());

        // Reopening with the adopted flag set hides the input bar.
        open(true);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_operation).getVisibility());
    }
}
