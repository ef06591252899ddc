/*
 * Tests the measure history screen, a ViewPager of history fragments for blood sugar, pressure and
 * BMI, fed from lists on the signed-in test account. Helpers build stored entries as JSON objects,
 * open the activity with an optional starting tab, find a fragment's root view by class, and
 * flatten a list row into one string. The tests check ordering, paging by pull-up, the empty-state
 * message with pull-down refresh, and switching tabs.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.clickText;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.drag;
import static com.belvalin.hs.g.cn.patient.module.home.measure.MeasureScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.server.Account;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasureHistoryNewActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Account account;
    private MeasureHistoryNewActivity activity;

    @Before
    public void signIn() {
        account = MeasureScreens.signIn(backend);
    }

    /**
     * Puts postDate, then takes fields two at a time as name and value, so fields must come in
     * pairs.
     */
    private static JSONObject entry(String date, String... fields) {
        JSONObject m = new JSONObject();
        m.put("postDate", date);
        for (int i = 0; i < fields.length; i += 2) {
            m.put(fields[i], fields[i + 1]);
        }
        return m;
    }

    /**
     * A null position leaves out extra_position entirely, which leaves the choice of first tab to
     * the activity.
     */
    private void open(Integer position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureHistoryNewActivity.class);
        if (position != null) {
            intent.putExtra("extra_position", position);
        }
        activity = Robolectric.buildActivity(MeasureHistoryNewActivity.class, intent).setup().get();
        settle();
    }

    /**
     * Searches every fragment the manager holds, not only the current page. It fails the test when
     * none is of the given class.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of a shown day: date, then name and value of each row. */
    private static String day(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView bind a holder for that position. Without it,
        // findViewHolderForAdapterPosition yields null for a row that is off screen.
        list.scrollToPosition(position);
        settle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder texts = new StringBuilder(((TextView) item.findViewById(R.id.tv_date)).getText());
        collect(item.findViewById(R.id.ll_measure_container), texts);
        return texts.toString();
    }

    /**
     * Depth-first walk that appends each TextView's text after a space, in child order, so the
     * texts read in layout order. Views that are neither TextView nor ViewGroup add nothing.
     */
    private static void collect(View v, StringBuilder texts) {
        if (v instanceof TextView) {
            texts.append(' ').append(((TextView) v).getText());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void pressureTabListsStoredDaysNewestFirstAndLoadsMoreWithMoreParams() {
        // Twelve days with one reading each, systolic 121 up to 132, plus a second reading on the
        // twelfth day.
        for (int d = 1; d <= 12; d++) {
            account.pressures.add(entry(String.format("2024-01-%02d", d),
                    "systolic", String.valueOf(120 + d), "diastolic", "80", "pointInTime", "1"));
        }
        account.pressures.add(entry("2024-01-12", "systolic", "150", "diastolic", "95", "pointInTime", "2"));
        // Position 1 opens the pressure tab.
        open(1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        View page = page(BloodPressureHistoryFragment.class);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        // Only ten of the twelve days load at first.
        assertEquals(10, list.getAdapter().getItemCount());
        // Both readings of one day share a row, with pointInTime 2 listed before pointInTime 1.
        // The newest day comes first, so row 9 is the third day.
        assertEquals("2024-01-12 血压(睡觉前) 150/95 血压(早餐前) 132/80", day(list, 0));
        assertEquals("2024-01-03 血压(早餐前) 123/80", day(list, 9));

        // Dragging upward on the pull view, from y 300 to 20, asks for more. The remaining two
        // days arrive, and the oldest becomes row 11.
        drag(page.findViewById(R.id.pull_view), 100, 300, 100, 20);
        await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("2024-01-01 血压(早餐前) 121/80", day(list, 11));
    }

    @Test
    public void anEmptyTabSaysSoUntilPullingDownFindsStoredValues() {
        // Only a BMI entry is stored, so the blood-sugar tab starts empty.
        account.bmis.add(entry("2024-02-01", "height", "180", "weight", "65"));
        open(null);
        View page = page(BloodSugarHistoryFragment.class);
        View pull = page.findViewById(R.id.pull_view);
        // The load is asynchronous, so the test polls until the status message exists and shows
        // 暂无数据.
        await(() -> pull.findViewById(R.id.common_status_message) != null
                && "暂无数据".contentEquals(((TextView) pull.findViewById(R.id.common_status_message)).getText()));

        // The sugar entry is stored after the screen opened, so only the downward-drag refresh can
        // bring it in.
        account.bloodSugars.add(entry("2024-02-01", "fpg", "5.6", "pointInTime", "1"));
        drag(pull, 100, 20, 100, 300);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        // Once data arrives, the status overlay is no longer in the pull view.
        assertNull(pull.findViewById(R.id.common_status_overlay));
        assertEquals("2024-02-01 血糖(早餐前) 5.6mmol/L", day(list, 0));

        clickText(activity, "BMI");
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView bmi = page(BmiHistoryFragment.class).findViewById(R.id.recycler_view);
        await(() -> bmi.getAdapter() != null);
        // The BMI row shows height, weight and the index: 65 / 1.80² is about 20.06, shown as
        // 20.1.
        assertEquals("2024-02-01 180cm 65kg 20.1", day(bmi, 0));
    }
}
