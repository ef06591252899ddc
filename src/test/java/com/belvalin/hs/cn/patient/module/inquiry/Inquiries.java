/*
 * Test helper for the inquiry tests. It signs a patient in against the test Backend, asks
 * questions through the app's own API classes while polling for their callbacks with
 * Backend.await, and reads the fake server's state through InquiryRoutes. Static helpers force a
 * RecyclerView layout so a row can be reached, read a TextView's text, and feed a synthetic drag
 * to a pull-to-refresh view.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import static com.belvalin.hs.g.cn.patient.Backend.await;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.ImageUploader;
import com.belvalin.hs.g.cn.patient.api.InquiryApi;
import com.belvalin.hs.g.cn.patient.entity.QiniuToken;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.server.InquiryRoutes;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A signed-in patient and his questions, asked through the app's own API (as the inquiry screen does). */
final class Inquiries {
    static final String MOBILE = "13812345678";

    private final Backend backend;

    Inquiries(Backend backend) {
        this.backend = backend;
        User user = backend.signIn(MOBILE, "abc123");
    }

    InquiryRoutes server() {
        return InquiryRoutes.of(backend.server);
    }

    /** Asks a question with these photos (uploaded first); returns its id. */
    String ask(String text, byte[]... photos) throws Exception {
        final List<String> keys = new ArrayList<>();
        if (photos.length > 0) {
            // A one-element array lets the anonymous callback hand the token back; await polls
            // until it is set.
            final String[] token = new String[1];
            AccountManager.getInstance().fetchUploadToken(new RequestCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    token[0] = result;
                }
            });
            await(() -> token[0] != null);
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < photos.length; i++) {
                // The uploader takes file paths, so each photo is written to the cache directory
                // as photo0.jpg, photo1.jpg and so on; later calls overwrite the same names.
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
                Files.write(file.toPath(), photos[i]);
                paths.add(file.getPath());
            }
            QiniuToken qiniuToken = new QiniuToken();
            qiniuToken.token = token[0];
            ImageUploader.getInstance().uploadImages(qiniuToken, paths, new RequestCallback<String>() {
                @Override
                public void onListSuccess(List<String> list) {
                    keys.addAll(list);
                }
            });
            await(() -> !keys.isEmpty());
        }
        // The new question's id is read at index before, which relies on the server keeping
        // questions in the order they were asked.
        int before = server().questions(MOBILE).size();
        // When there are no photos, null is passed rather than an empty list.
        new InquiryApi().submitQuestionWithImages(text, keys.isEmpty() ? null : keys, new RequestCallback<String>());
        await(() -> server().questions(MOBILE).size() > before);
        return server().questions(MOBILE).get(before).id;
    }

    /** The row view at this adapter position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        // Exact sizes of 480 by 4000 make the RecyclerView lay out and bind rows, so that
        // findViewHolderForAdapterPosition can find one; a position left unlaid would yield no
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Drags a pull-to-refresh view by dy pixels (positive: pull down to refresh, negative: pull up to load more). */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // The view gets a down at 400, a move halfway, a move to the end, and an up there. With dy
        // 400, the pull view sees 200 and then another 200, which it halves to an offset of 200px,
        // enough to refresh unless the indicator is taller than that.
        float[] ys = {400, 400 + dy / 2, 400 + dy, 400 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
