/*
 * Robolectric tests for the screen where a question is written and up to nine device photos are
 * attached. Before each test, an Inquiries object is made on the Backend rule, a fake media
 * provider is registered and the screen is started. Helpers plant real PNG files in the media
 * store and open the picking screen from the grid's last cell. They then tick and confirm photos
 * and hand the picker's result back through receiveResult. Tests check the question stored on the
 * server, the uploaded bytes against the thumbnails, the bus event, the photo limit and a failed
 * upload.
 */
package com.belvalin.hs.cn.patient.module.inquiry;

import static com.belvalin.hs.cn.patient.module.inquiry.Inquiries.row;
import static com.belvalin.hs.cn.patient.module.inquiry.Inquiries.text;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.MainActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.event.InquiryChangedEvent;
import com.belvalin.hs.g.fdm.common.entity.PhotoModel;
import com.belvalin.hs.g.fdm.common.view.photopick.PhotoPickActivity;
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
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MakeInquiryActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Taken from Inquiries so that server lookups use the same key as the seeded data.
     */
    private static final String MOBILE = Inquiries.MOBILE;
    private MakeInquiryActivity screen;
    /**
     * Intent of the last picker opened; confirm passes it to receiveResult so the screen can match
     * the result to its request.
     */
    private Intent pickRequest;
    /**
     * Filled by onEvent only while this test object is registered on the default EventBus.
     */
    private final List<InquiryChangedEvent> events = new ArrayList<>();

    @Before
    public void signInAndOpen() {
        new Inquiries(backend);
        // Registered before the screen starts so that the picker's media queries reach the fake
        // provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        screen = Robolectric.buildActivity(MakeInquiryActivity.class).setup().get();
    }

    @Subscribe
    public void onEvent(InquiryChangedEvent event) {
        events.add(event);
    }

    /** A real small PNG in the device's media store, in the album (top folder) given. */
    private static void addDevicePhoto(String album, String name, int rgb) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, album + "/");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Insert returns the new row's URI; the DATA path is then read back from that row.
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = resolver.query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        // the file keeps the name given (the store adds a number to it)
        File file = new File(new File(row.getString(0)).getParent(), name);
        row.close();
        values.clear();
        // The row is pointed at a file with exactly the given name in the same folder, so two
        // albums can each hold a file of the same name.
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        resolver.update(photo, values, null, null);
        // The folder is created first, because ImageIO.write cannot create a file in a missing
        // folder.
        file.getParentFile().mkdirs();
        // An 8x6 image whose top-left pixel takes the given color, so photos made with different
        // rgb values differ in content.
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ImageIO.write(image, "png", file);
    }

    private GridView grid() {
        return (GridView) screen.findViewById(R.id.gv_photos);
    }

    /** Taps the photo grid's last cell ("add") and returns the picking screen it opens, its photos loaded. */
    private PhotoPickActivity openPicker(int expectedMax) {
        GridView grid = grid();
        // The cell is built fresh through the adapter rather than found on screen, and its image
        // view gets the click.
        grid.getAdapter().getView(grid.getCount() - 1, null, grid).findViewById(R.id.tupian).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoPickActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(3001, request.requestCode);
        // maxCount is nine minus the photos already held: with 7 held it is 2, and with 8 held it
        // is 1.
        assertEquals(expectedMax, request.intent.getIntExtra("maxCount", 0));
        pickRequest = request.intent;
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, pickRequest).setup().get();
        RecyclerView photos = (RecyclerView) picker.findViewById(R.id.rv_photo_pick);
        // More than one item means photos have loaded past the camera cell at position 0.
        await(() -> photos.getAdapter().getItemCount() > 1);
        return picker;
    }

    private static CheckBox tickBox(PhotoPickActivity picker, int position) {
        return (CheckBox) row((RecyclerView) picker.findViewById(R.id.rv_photo_pick), position).findViewById(R.id.cb_photo_lpsi);
    }

    /** Ticks the photos at these positions of the picking screen (0 is the camera cell among all photos). */
    private static void tick(PhotoPickActivity picker, int... positions) {
        for (int position : positions) {
            tickBox(picker, position).performClick();
        }
    }

    /** Confirms the picking screen and hands its result back to the inquiry screen. */
    private void confirm(PhotoPickActivity picker) {
        // Waits for the picker to finish, requires RESULT_OK, then delivers its result intent to
        // the screen as the reply to pickRequest. Without this step the screen never sees the
        // picks.
        picker.findViewById(R.id.btn_confirm_pick).performClick();
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(pickRequest, Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
    }

    /** The thumbnails of the photos the screen holds (made by the picking screen). */
    private List<String> thumbnails() {
        // Cells without a thumbnail path, such as the add cell, are skipped, so the list has one
        // entry per held photo.
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid().getCount(); i++) {
            String path = ((PhotoModel) grid().getAdapter().getItem(i)).getThumbPath();
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Sets the description and taps submit; each caller decides what to wait for afterwards.
     */
    private void submit(String text) {
        ((EditText) screen.findViewById(R.id.et_describe)).setText(text);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void asksWithTwoPhotosPickedFromTheDeviceAndOpensTheInquiryTab() throws Exception {
        // two photos of the same name in different albums
        addDevicePhoto("DCIM", "cough.png", 0xff0000);
        // Different colors give the two files of the same name different content.
        addDevicePhoto("Pictures", "cough.png", 0x00ff00);
        PhotoPickActivity picker = openPicker(9);
        RecyclerView albums = (RecyclerView) picker.findViewById(R.id.rv_album_pick);
        RecyclerView photos = (RecyclerView) picker.findViewById(R.id.rv_photo_pick);
        await(() -> albums.getAdapter().getItemCount() == 2);
        // Three items among all photos: the camera cell plus two photos.
        assertEquals(3, photos.getAdapter().getItemCount());
        // the "Pictures" album holds one photo: tick it there, then the other one among all photos
        View pictures = row(albums, "Pictures".equals(text(row(albums, 0), R.id.tv_name_la)) ? 0 : 1);
        assertEquals("1张", text(pictures, R.id.tv_count_la));
        pictures.performClick();
        await(() -> photos.getAdapter().getItemCount() == 1);
        // The single-album list has one item and no camera cell, so the photo is at position 0.
        tick(picker, 0);
        picker.findViewById(R.id.tv_all_photo_pick).performClick();
        await(() -> photos.getAdapter().getItemCount() == 3);
        // The photo ticked in the album stays ticked among all photos, so whichever of rows 1 and
        // 2 is unticked gets the tick, making two picks.
        tick(picker, tickBox(picker, 1).isChecked() ? 2 : 1);
        assertEquals("完成(2/9)", text(picker.getWindow().getDecorView(), R.id.btn_confirm_pick));
        confirm(picker);
        // Two photos plus the add cell.
        assertEquals(3, grid().getCount());
        List<String> thumbnails = thumbnails();
        // Two distinct thumbnail paths show that the files of the same name did not collide.
        assertEquals(2, new HashSet<>(thumbnails).size());

        // Registered only around the submit, so only its events are recorded; finally unregisters
        // even if await fails.
        EventBus.getDefault().register(this);
        try {
            submit("咳嗽一周，需要做什么检查？");
            await(screen::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }

        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The started intent carries position 2, and exactly one event was posted, with isAdopt
        // false.
        assertEquals(2, main.getIntExtra("position", 0));
        assertEquals(1, events.size());
        assertFalse(events.get(0).isAdopt);
        List<InquiryRoutes.Question> held = InquiryRoutes.of(backend.server).questions(MOBILE);
        assertEquals(1, held.size());
        assertEquals("咳嗽一周，需要做什么检查？", held.get(0).content);
        assertEquals(2, held.get(0).imageKeys.size());
        // Uploaded bytes become Base64 strings so that contains compares by value.
        List<String> uploaded = new ArrayList<>();
        for (String key : held.get(0).imageKeys) {
            uploaded.add(Base64.getEncoder().encodeToString(backend.server.file(key).bytes));
        }
        // Every thumbnail's bytes must match one upload, which shows that the thumbnails are what
        // get sent.
        for (String thumbnail : thumbnails) {
            assertTrue(uploaded.contains(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(thumbnail).toPath()))));
        }
    }

    @Test
    public void theTextIsRequiredAndATextOnlyQuestionIsSubmittedDirectly() {
        // Text of only spaces is refused with a toast, and the screen stays open.
        submit("   ");
        assertEquals("请输入咨询内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        submit("血压偏高要注意什么？");
        await(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        List<InquiryRoutes.Question> held = InquiryRoutes.of(backend.server).questions(MOBILE);
        assertEquals(1, held.size());
        assertEquals("血压偏高要注意什么？", held.get(0).content);
        // A question without photos is stored with an empty key list.
        assertTrue(held.get(0).imageKeys.isEmpty());
    }

    @Test
    public void atMostNinePhotosCanBeAdded() throws Exception {
        // Ten photos, one more than the limit.
        for (int i = 0; i < 10; i++) {
            addDevicePhoto("DCIM", "p" + i + ".png", i);
        }
        PhotoPickActivity picker = openPicker(9);
        // Positions 1 to 7 skip the camera cell at 0; seven picks plus the add cell make eight
        // grid cells.
        tick(picker, 1, 2, 3, 4, 5, 6, 7);
        confirm(picker);
        assertEquals(8, grid().getCount());

        picker = openPicker(2);
        // Only two more are allowed, so the third tick, at position 10, is refused with a toast
        // and stays unchecked.
        tick(picker, 8, 9, 10);
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(tickBox(picker, 10).isChecked());
        confirm(picker);

        // nine photos: the "add" cell is gone
        assertEquals(9, grid().getCount());
        View last = grid().getAdapter().getView(8, null, grid());
        last.findViewById(R.id.tupian).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // a tap on a photo shows its delete badge; the badge removes it and the "add" cell comes back
        assertEquals(View.VISIBLE, last.findViewById(R.id.dele_icon).getVisibility());
        // After the delete the count is still nine: eight photos plus the add cell, which is back,
        // so the picker allows one more.
        last.findViewById(R.id.dele_icon).performClick();
        assertEquals(9, grid().getCount());
        openPicker(1);
    }

    @Test
    public void aFailedUploadSaysSoAndSubmitsNothing() throws Exception {
        addDevicePhoto("DCIM", "gone.png", 0x0000ff);
        PhotoPickActivity picker = openPicker(9);
        tick(picker, 1);
        confirm(picker);
        // The thumbnail file is deleted after picking, so its upload fails.
        assertTrue(new File(thumbnails().get(0)).delete());

        submit("皮疹怎么处理？");
        // After the failure toast, the screen must still be open, its dialog hidden, submit
        // enabled again and no question stored.
        await(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
        assertTrue(InquiryRoutes.of(backend.server).questions(MOBILE).isEmpty());
    }
}
