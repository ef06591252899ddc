/*
 * Robolectric tests for the screen that lists a question and the replies to it. A Backend rule
 * backs each test. Each test seeds data through Inquiries and its server, then calls open, which
 * fills the shared screen and list fields. It then reads rows through row and text and checks the
 * intents that the screen starts. The first test covers a question with photos and two answers,
 * the photo viewer and the answer detail. The second starts with no answers, adds and adopts one
 * outside the screen, and refreshes with a drag.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import static com.belvalin.hs.cn.patient.module.inquiry.Inquiries.drag;
import static com.belvalin.hs.cn.patient.module.inquiry.Inquiries.row;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.InquiryApi;
import com.belvalin.hs.g.cn.patient.view.ImageContainer;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.view.photopick.PhotoViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InquiryReplyListActivityTest {

    @Rule
    public Backend backend = new Backend();

    private InquiryReplyListActivity screen;
    private RecyclerView list;

    /**
     * Builds the activity with the question id under the extra key the screen reads, runs setup,
     * and stores screen and list. Call it before text or row, since both read list.
     */
    private void open(String questionId) {
        screen = Robolectric.buildActivity(InquiryReplyListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InquiryReplyListActivity.class).putExtra("extra_inquiry_id", questionId)).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The adapter check goes through await so that later row lookups see a populated list.
        await(() -> list.getAdapter() != null);
    }

    /**
     * Finds the view with this id in the row at this position and returns what Inquiries.text
     * reads from it.
     */
    private String text(int position, int id) {
        return Inquiries.text(row(list, position), id);
    }

    @Test
    public void showsTheQuestionItsPhotosAndTheDoctorsAnswers() throws Exception {
        Inquiries patient = new Inquiries(backend);
        // The two byte arrays give the question two photos, which the viewer checks below rely on.
        String question = patient.ask("孩子发烧38度怎么办？", new byte[]{1, 2, 3}, new byte[]{4, 5, 6});
        // Only the first answer's id is kept, for the detail intent; the second answer, from
        // another doctor id, makes the third row.
        String answer = patient.server().answer(question, "2001", "多喝水，注意观察体温。");
        patient.server().answer(question, "2101", "超过39度请及时就医。");
        open(question);

        // Three rows: the question first, then one per answer, in the order they were given.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("孩子发烧38度怎么办？", text(0, R.id.tv_content));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_answer).getVisibility());
        assertEquals("王丽华", text(1, R.id.tv_doctor_name));
        assertEquals("长宁区天山路街道社区卫生服务中心", text(1, R.id.tv_hospital_name));
        assertEquals("多喝水，注意观察体温。", text(1, R.id.tv_content));
        assertEquals("张敏", text(2, R.id.tv_doctor_name));

        // a photo opens the viewer on that photo
        ImageContainer images = (ImageContainer) row(list, 0).findViewById(R.id.img_container);
        // One child per photo; clicking index 1 must open the viewer on that photo.
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        // The expected URLs come from the server's stored image keys in order, so the viewer gets
        // every photo, not just the tapped one.
        List<String> keys = patient.server().questions(Inquiries.MOBILE).get(0).imageKeys;
        assertEquals(Arrays.asList(backend.server.fileUrl(keys.get(0)), backend.server.fileUrl(keys.get(1))),
                view.getStringArrayListExtra("imgUrlList"));
        // Starting the viewer with the same intent checks that it opens at the tapped index: 2
        // pages, current page 1.
        ViewPager pager = (ViewPager) Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get()
                .findViewById(R.id.vp_photo);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // an answer opens the conversation with its doctor
        row(list, 1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(InquiryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(question, detail.getStringExtra("extra_question_id"));
        assertEquals(answer, detail.getStringExtra("extra_answer_id"));
        assertEquals("2001", detail.getStringExtra("extra_doctor_id"));
        // The default is true, so this passes only if the extra is present and false, since
        // nothing was adopted.
        assertFalse(detail.getBooleanExtra("extra_inquiry_adopt", true));
    }

    @Test
    public void anUnansweredQuestionSaysSoAndAPullShowsNewAnswersAndTheAdoption() throws Exception {
        Inquiries patient = new Inquiries(backend);
        String question = patient.ask("头晕乏力");
        open(question);
        // With no answers only the question row is listed and the no-answer label shows.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_answer).getVisibility());

        String answer = patient.server().answer(question, "2002", "建议查血常规。");
        // A one-element array lets the anonymous callback set a flag that the await lambda can
        // read.
        final boolean[] adopted = new boolean[1];
        // Adoption goes through InquiryApi directly, not through the screen, so the screen shows
        // it only after a reload.
        new InquiryApi().adoptAnswer(answer, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                adopted[0] = true;
            }
        });
        await(() -> adopted[0]);
        // Drags the pull view by 400 to make the screen load again; the count check then waits for
        // the new answer row.
        drag(screen.findViewById(R.id.pull_view), 400);
        await(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_answer).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_adopt_tag).getVisibility());
        row(list, 1).performClick();
        // The default is false, so only an extra set to true passes.
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("extra_inquiry_adopt", false));
    }
}
