/*
 * Signs in, fetches an upload token through AccountManager, writes two small files to the cache
 * directory and uploads both with ImageUploader. It then checks that the server holds each file's
 * bytes under its own key, in the order the paths were given.
 */
package com.belvalin.hs.g.cn.patient.api;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.entity.QiniuToken;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void uploadsTwoFilesAndHandsBackBothKeys() throws Exception {
        User user = backend.signIn("13812345678", "abc123");

        // Single-element arrays let the anonymous callbacks hand results out, and await polls them
        // until they are non-null.
        final String[] token = new String[1];
        AccountManager.getInstance().fetchUploadToken(new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                token[0] = result;
            }
        });
        await(() -> token[0] != null);

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File first = new File(dir, "a.jpg");
        File second = new File(dir, "b.jpg");
        // The two files differ in both content and length, three and four bytes, so swapped or
        // merged keys fail the byte comparisons below.
        Files.write(first.toPath(), new byte[]{1, 2, 3});
        Files.write(second.toPath(), new byte[]{4, 5, 6, 7});
        QiniuToken qiniuToken = new QiniuToken();
        qiniuToken.token = token[0];

        final List<String>[] keys = new List[1];
        // Keys arrive through onListSuccess, not onSuccess, and key i is expected to belong to
        // path i.
        ImageUploader.getInstance().uploadImages(qiniuToken, Arrays.asList(first.getPath(), second.getPath()),
                new RequestCallback<String>() {
                    @Override
                    public void onListSuccess(List<String> list) {
                        keys[0] = list;
                    }
                });
        await(() -> keys[0] != null);

        assertEquals(2, keys[0].size());
        assertArrayEquals(new byte[]{1, 2, 3}, backend.server.file(keys[0].get(0)).bytes);
        assertArrayEquals(new byte[]{4, 5, 6, 7}, backend.server.file(keys[0].get(1)).bytes);
        assertTrue(!keys[0].get(0).equals(keys[0].get(1)));
    }
}
