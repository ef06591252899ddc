/*
 * A Robolectric test of the patient's question list. It asks eleven questions, answers the first
 * one by two doctors, and opens MainActivity at position 2, where the InquiryListFragment is
 * found. It checks a first page of ten questions, newest first, then a pull-up that loads the
 * eleventh. It also checks that a plain InquiryChangedEvent reloads the first page, that an
 * adoption event marks a row in place, and that tapping a row opens the reply list with the
 * question id.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import static com.belvalin.hs.cn.patient.module.inquiry.Inquiries.drag;
import static com.belvalin.hs.cn.patient.module.inquiry.Inquiries.row;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.event.InquiryChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InquiryListFragmentTest {

    @Rule
    public Backend backend = new Backend();

    private static String text(RecyclerView list, int position, int id) {
        return Inquiries.text(row(list, position), id);
    }

    @Test
    public void listsMyQuestionsPageByPageAndReloadsWhenTheyChange() throws Exception {
        Inquiries patient = new Inquiries(backend);
        String first = patient.ask("问题1");
        // Eleven questions in all, so a first page of ten leaves one for the second page.
        for (int i = 2; i <= 11; i++) {
            patient.ask("问题" + i);
        }
        patient.server().answer(first, "2001", "建议先测量血压。");
        patient.server().answer(first, "2101", "多休息，注意饮食。");

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", 2)).setup().get();
        InquiryListFragment fragment = null;
        // The fragment is found by scanning the fragment manager for its type.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InquiryListFragment) {
                fragment = (InquiryListFragment) f;
            }
        }
        RecyclerView list = (RecyclerView) fragment.getRootView().findViewById(R.id.recycler_view);
        // Newest first, so the last question asked is row 0 and still has no replies.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("问题11", text(list, 0, R.id.tv_content));
        assertEquals("0条回复", text(list, 0, R.id.tv_status));

        // pull up: the second page, the first question with its two answers
        drag(fragment.getRootView().findViewById(R.id.pull_view), -400);
        await(() -> list.getAdapter().getItemCount() == 11);
        // The oldest question lands at position 10 with its two answers counted.
        assertEquals("问题1", text(list, 10, R.id.tv_content));
        assertEquals("2条回复", text(list, 10, R.id.tv_status));

        // a new question (InquiryChangedEvent) reloads the first page
        String latest = patient.ask("问题12");
        EventBus.getDefault().post(new InquiryChangedEvent());
        // Waits for both a count of 10 and the new question at the top, which shows the page was
        // reloaded rather than appended to.
        await(() -> list.getAdapter().getItemCount() == 10 && "问题12".equals(text(list, 0, R.id.tv_content)));

        // an adopted answer marks its question without reloading
        EventBus.getDefault().post(new InquiryChangedEvent(true, latest));
        // Checked without await, because the adoption event updates the row synchronously.
        assertEquals("已采纳", text(list, 0, R.id.tv_status));

        row(list, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InquiryReplyListActivity.class.getName(), open.getComponent().getClassName());
        // The tapped row's question id is passed as an extra to the reply list.
        assertEquals(latest, open.getStringExtra("extra_inquiry_id"));
    }
}
