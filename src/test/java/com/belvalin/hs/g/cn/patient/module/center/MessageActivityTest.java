/*
 * Drives the feedback screen on a signed-in account and checks what reaches the test server. The
 * setup builds the screen and keeps its text field. A submit helper types the text, taps send and
 * reads the newest toast. A back helper sends a full back key press. Accepted text is stored with
 * the user's mobile number and closes the screen. Blank or emoji text is refused with nothing
 * stored, and leaving with unsent text needs a confirmation first.
 */
package com.belvalin.hs.g.cn.patient.module.center;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Rule
    public Backend backend = new Backend();

    private static final String MOBILE = "13812345678";

    private MessageActivity screen;
    private EditText input;

    /**
     * Signs in on the test backend, then runs the screen through its full create, start and resume
     * setup, so every test starts with a live screen and its feedback field.
     */
    @Before
    public void openSignedIn() {
        User user = backend.signIn(MOBILE, "abc123");
        screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        input = (EditText) screen.findViewById(R.id.textMessage);
    }

    /**
     * Reads back the newest toast, so a refused text returns its warning; when nothing is refused
     * the returned toast may be an older one.
     */
    private String submit(String text) {
        input.setText(text);
        screen.findViewById(R.id.btn_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sends both a down and an up event, because the back press only completes on the key-up that
     * follows a tracked key-down.
     */
    private void pressBack() {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void sentFeedbackIsStoredByTheServerAndTheScreenCloses() {
        input.setText("预约页面打不开");
        // The counter shows the text length over the 200 limit: the seven-character text gives
        // 7/200.
        assertEquals("7/200", ((TextView) screen.findViewById(R.id.num)).getText().toString());
        screen.findViewById(R.id.btn_submit).performClick();
        // Sending goes through the server asynchronously, so the test waits for the screen to
        // start finishing before it reads the stored feedback.
        await(screen::isFinishing);

        assertEquals(1, backend.server.feedback().size());
        assertEquals("预约页面打不开", backend.server.feedback().get(0).content);
        assertEquals(MOBILE, backend.server.feedback().get(0).account);
    }

    @Test
    public void emptyAndEmojiTextAreRefused() {
        assertEquals("意见反馈内容不能为空", submit("   "));
        // The appended escape is a surrogate pair, one character outside the Basic Multilingual
        // Plane, which the screen refuses as emoji.
        assertEquals("意见反馈内容不能输入表情文字", submit("挂号很方便\uD83D\uDE00"));
        assertTrue(backend.server.feedback().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void leavingWithUnsentTextAsksFirst() {
        input.setText("还没写完");
        pressBack();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("反馈内容未提交，是否退出", ((TextView) dialog.findViewById(R.id.tv_confirm_msg)).getText().toString());
        assertFalse(screen.isFinishing());

        // The left dialog button keeps the user on the screen; only the right one leaves, and even
        // then nothing is sent.
        dialog.findViewById(R.id.btn_confirm_left).performClick();
        assertFalse(screen.isFinishing());
        pressBack();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(backend.server.feedback().isEmpty());
    }
}
