/*
 * Helpers shared by the booking screens' tests, working on one fixed centre and one signed-in
 * mobile number. They sign the user in on the test server, open the appointment calendar for a
 * service, and find days and slots. Other helpers tap calendar cells, read whether a cell is
 * marked, lay out list rows, answer picker and confirm dialogs, and decode the ticket's QR code.
 * Many of them idle the main looper after a click, because the screens post their work to it. The
 * booking helpers fetch a free slot through the app's API and book it for the signed-in user,
 * waiting for each asynchronous reply.
 */
package com.belvalin.hs.g.cn.patient.module.childhealth;

import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static com.belvalin.hs.g.cn.patient.Backend.text;
import static com.belvalin.hs.g.cn.patient.Backend.type;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.GravidaApi;
import com.belvalin.hs.g.cn.patient.api.PhysicalExamApi;
import com.belvalin.hs.g.cn.patient.api.ReservationApi;
import com.belvalin.hs.g.cn.patient.entity.PuerperaBookInfo;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.g.cn.patient.entity.api.ScheduleItem;
import com.belvalin.hs.g.cn.patient.view.calendar.component.CalendarAdapter;
import com.belvalin.hs.g.cn.patient.view.calendar.component.DayState;
import com.belvalin.hs.g.cn.patient.view.calendar.model.CalendarDate;
import com.belvalin.hs.g.cn.patient.view.calendar.view.CalendarDay;
import com.belvalin.hs.g.cn.patient.view.calendar.view.DayItem;
import com.belvalin.hs.g.cn.patient.view.calendar.view.DayViewBase;
import com.belvalin.hs.g.cn.patient.view.calendar.view.MonthPager;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.belvalin.hs.server.Account;
import com.belvalin.hs.server.PatientServer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

/** What the booking screens' tests share: a signed-in user, the 天山路 centre, its services' days in the start data, the month calendar, free slots. */
public final class Bookings {
    public static final String MOBILE = "13812345678";
    public static final String CENTRE = "42503448400";
    public static final String CENTRE_NAME = "长宁区天山路街道社区卫生服务中心";
    public static final String CHILD_ID = "310105201803011231";
    public static final String WOMAN_ID = "310105199205061247";
    public static final String MAN_ID = "310105199003071236";

    private Bookings() {
    }

    /**
     * Creates the account on the server, then builds a matching client-side user with a fresh
     * login token and stores it in the AccountManager singleton, so the app's API calls run as
     * that user.
     */
    public static Account signIn(PatientServer server) {
        Account account = server.addUser(MOBILE, "abc123");
        User user = new User();
        user.id = account.id;
        user.account = MOBILE;
        user.token = server.login(MOBILE);
        user.registerId = "1";
        AccountManager.getInstance().setUser(user);
        return account;
    }


    /** Picks this item on the wheel picker just opened and confirms. */
    public static void pick(String item) {
        // Idles first so that a picker posted to the main looper is actually showing before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = (NumberPicker) dialog.findViewById(com.belvalin.hs.g.fdm.common.R.id.np_wheel);
        // Selects by the item's index among the shown values; indexOf gives -1 for an item that is
        // not shown, so the item must match a shown value exactly.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(item));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of an alert dialog (its listener runs from the main looper). */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click handler runs on the main looper, so idling lets its effects happen before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the message of the latest two-button confirm dialog and presses its confirm (true) or cancel button. */
    public static void answer(String message, boolean confirm) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A different message fails the test and reports the text the dialog actually shows.
        if (!message.equals(((TextView) dialog.findViewById(R.id.tv_confirm_msg)).getText().toString())) {
            throw new AssertionError("dialog shows " + ((TextView) dialog.findViewById(R.id.tv_confirm_msg)).getText());
        }
        dialog.findViewById(confirm ? R.id.btn_confirm_right : R.id.btn_confirm_left).performClick();
    }

    /** The row view at this adapter position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        // A RecyclerView creates row views only when it is measured and laid out; 480 by 4000
        // pixels is tall enough for every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // A position that was not laid out has no view holder, so this call fails on a null
        // result.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    public static HospitalItem hospital(String id, String name) {
        HospitalItem h = new HospitalItem();
        h.setHospitalId(id);
        h.setHospitalName(name);
        return h;
    }

    /**
     * Opens the calendar with the service type as enterType and the fixed centre as the chosen
     * hospital.
     */
    public static AppointmentActivity open(String enterType) {
        return start(AppointmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class)
                .putExtra("enterType", enterType).putExtra("info", hospital(CENTRE, CENTRE_NAME)));
    }

    /** The first day from tomorrow on falling on one of these weekdays. */
    public static LocalDate nextDay(DayOfWeek... days) {
        // Starts from tomorrow, so today is never returned even when it is a listed weekday.
        LocalDate day = LocalDate.now().plusDays(1);
        // Example: on a Tuesday, nextDay(TUESDAY, THURSDAY, SATURDAY) returns Thursday. With no
        // weekdays given, the loop never ends.
        while (!Arrays.asList(days).contains(day.getDayOfWeek())) {
            day = day.plusDays(1);
        }
        return day;
    }

    private static DayItem page(AppointmentActivity a) {
        MonthPager pager = (MonthPager) a.findViewById(R.id.calendar_view);
        // The pager's adapter keeps three month pages that are reused in turn, so the current
        // position modulo 3 picks the one on screen; position 1001, for example, gives page 2.
        return ((CalendarAdapter) pager.getAdapter()).getDayItems().get(pager.getCurrentItem() % 3);
    }

    /** Whether the calendar draws the free-slot mark on this date's cell in this state. */
    public static boolean marked(AppointmentActivity a, LocalDate date, DayState state) {
        DayViewBase day;
        try {
            // The cell renderer sits in a private field, so it is read by reflection; a reflection
            // failure becomes a test failure.
            Field renderer = DayItem.class.getDeclaredField("renderer");
            renderer.setAccessible(true);
            day = (DayViewBase) renderer.get(page(a));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Drawing the date onto a small 60 by 60 canvas makes the renderer update its views for
        // that date and state, including the mark.
        day.drawDay(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)),
                new CalendarDay(new CalendarDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth()), state), 60, 60);
        // The mark counts as drawn only while its view is visible.
        return day.findViewById(R.id.maker).getVisibility() == View.VISIBLE;
    }

    /** Taps the date's cell on the month page shown, paging forward while the date lies beyond it. */
    public static void tapDay(AppointmentActivity a, LocalDate date) {
        DayItem page = page(a);
        // The page's seed date gives its year and month; the grid is built from the first of that
        // month.
        LocalDate first = LocalDate.of(page.getSeedDate().year, page.getSeedDate().month, 1);
        // The grid starts on the Sunday on or before the first: getValue() % 7 maps Sunday to 0
        // and Monday to 1. If the first is a Wednesday, the grid starts 3 days earlier, and the
        // index is the date's distance from that Sunday.
        int index = (int) ChronoUnit.DAYS.between(first.minusDays(first.getDayOfWeek().getValue() % 7), date);
        // Six rows of seven make 42 cells, so an index above 41 lies past this page; the helper
        // pages forward, idles and tries again.
        if (index > 41) {
            a.findViewById(R.id.but_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            tapDay(a, date);
            return;
        }
        // Laying the page out at 700 by 600 makes every cell 100 by 100 pixels.
        page.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 700, 600);
        // Aims at the cell centre: index 10 is column 3, row 1, so the touch lands at (350, 150).
        float x = (index % 7 + 0.5f) * 100, y = (index / 7 + 0.5f) * 100;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap, and each event is recycled after
        // use.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            page.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idles so that the tap's posted work, such as loading that day's slots, runs before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the QR code image shows. */
    public static String qrText(ImageView image) throws Exception {
        // Expects the image to hold a bitmap drawable, which is how the ticket shows the code.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Reads every pixel into a luminance source, binarizes it and decodes the QR code; the
        // decode throws when no code can be read.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** A free number source of the centre on that day, as the calendar screen hands it on. */
    public static ReservationItem freeSlot(String service, LocalDate day) {
        // The one-element array carries the list out of the callback, since a local variable
        // cannot be assigned inside it.
        final Object[] rows = new Object[1];
        // Asks for the centre's schedule from that day up to the next day, so only that day's
        // sources come back.
        new ReservationApi().getSchedule(service, CENTRE, day.toString(), day.plusDays(1).toString(), new RequestCallback<ScheduleItem>() {
            @Override
            public void onSuccess(List<ScheduleItem> list) {
                rows[0] = list;
            }
        });
        // The request answers asynchronously, so this waits for the list before reading it.
        await(() -> rows[0] != null);
        // Takes the first source of the list; an empty list makes this call throw.
        ScheduleItem s = ((List<ScheduleItem>) rows[0]).get(0);
        ReservationItem item = new ReservationItem();
        item.setHosOrgCode(s.getHosOrgCode());
        item.setScheduleDate(s.getScheduleDate());
        item.setStartTime(s.getStartTime());
        item.setEndTime(s.getEndTime());
        item.setTimeRange(s.getTimeRange());
        item.setScheduleId(s.getScheduleId());
        item.setNumSourceId(s.getNumSourceId());
        item.setResourceCode(s.getResourceCode());
        return item;
    }

    /** Books a free source of the service through the app's API (for the signed-in user). */
    public static void book(String service, LocalDate day, String name, String idCard) {
        ReservationItem item = freeSlot(service, day);
        final boolean[] done = new boolean[1];
        // Only success is handled; it sets the flag this method waits on.
        RequestCallback callback = new RequestCallback<Object>() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        };
        item.setUserName(name);
        item.setUserCardId(idCard);
        item.setUserPhone(MOBILE);
        // Puerperal bookings are wrapped in a book-info object for their own API, examinations go
        // to the physical-exam API, and any other service is booked as a vaccination.
        if ("puerpera".equals(service)) {
            PuerperaBookInfo info = new PuerperaBookInfo();
            info.addAppointmentInfo(item);
            new GravidaApi().submitAppointment(info, callback);
        } else if ("examine".equals(service)) {
            new PhysicalExamApi().createReservation(item, callback);
        } else {
            new ReservationApi().createVaccinationReservation(item, callback);
        }
        // Returns only after the server has accepted the booking.
        await(() -> done[0]);
    }
}
