/*
 * Runs BaseRecyclerView under Robolectric with a three-item string adapter and reads the laid-out
 * rows back as one string of their texts. The first test adds a header after the adapter is set,
 * then checks that clicks and the inner adapter's insert, change, remove and move notifications
 * reach the right rows under the header, with click positions counted without it. The second wraps
 * the same adapter in a HeaderFooterAdapter on a plain RecyclerView to check that the footer stays
 * last after appended data, then shows that a null adapter leaves no rows.
 */
package com.belvalin.hs.g.fdm.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.g.fdm.common.BaseListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerViewTest {

    /**
     * JUnit builds a new test instance for each test method, so each test starts with its own
     * activity, list and a fresh a, b, c item list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BaseRecyclerView list = new BaseRecyclerView(activity);
    private final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
    private final BaseListAdapter<String, RecyclerView.ViewHolder> adapter = new BaseListAdapter<String, RecyclerView.ViewHolder>(activity, items) {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(text("")) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Each id is the item's first character, so the click listener can turn the id back
            // into the clicked item's letter.
            return items.get(position).charAt(0);
        }
    };

    private TextView text(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        // A fixed 50-pixel height fits 16 rows in the 800-pixel list, more than the five at most
        // used here, so every row is laid out and read.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 50));
        return view;
    }

    /** Lays the list out and names its rows, top to bottom. */
    private String rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i)).getText());
        }
        return rows.toString();
    }

    @Test
    public void aHeaderSetLaterShowsAndClicksAndChangesReachTheRowsBelowIt() {
        final StringBuilder clicks = new StringBuilder();
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(adapter);
        // Records each click as its position followed by the id cast back to a character.
        list.setOnItemClickListener((parent, view, position, id) -> clicks.append(position).append((char) id));
        assertEquals("abc", rows(list));

        list.setHeaderView(text("H"));
        assertEquals("Habc", rows(list));
        // Child 1 is row "a" under the header; it is reported as position 0, so the header is not
        // counted.
        list.getChildAt(1).performClick();
        items.add(0, "z");
        adapter.notifyItemInserted(0);
        assertEquals("Hzabc", rows(list));
        // After "z" is inserted at 0, child 2 is "a" at adapter position 1, which adds "1a".
        list.getChildAt(2).performClick();
        assertEquals("0a1a", clicks.toString());

        items.set(1, "y");
        adapter.notifyItemChanged(1);
        items.remove(0);
        adapter.notifyItemRemoved(0);
        items.add(2, items.remove(0));
        adapter.notifyItemMoved(0, 2);
        // Traced: z,a,b,c becomes z,y,b,c, then y,b,c, then b,c,y; every notification uses
        // inner-adapter positions and the header stays first.
        assertEquals("Hbcy", rows(list));
    }

    @Test
    public void aShortLastPageKeepsTheFooterLastAndANullAdapterEmptiesTheList() {
        RecyclerView plain = new RecyclerView(activity);
        plain.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(plain);
        // The wrapper is built by hand around the inner adapter and the plain RecyclerView, with
        // no BaseRecyclerView involved.
        BaseRecyclerView.HeaderFooterAdapter wrapper = new BaseRecyclerView.HeaderFooterAdapter(plain, adapter);
        wrapper.setFooterView(text("F"));
        plain.setAdapter(wrapper);
        assertEquals("abcF", rows(plain));
        // Appending one item with 10 as the second argument is the short last page named by the
        // test; the footer must still follow "d".
        adapter.appendData(Arrays.asList("d"), 10);
        assertEquals("abcdF", rows(plain));

        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(adapter);
        // The same adapter, now holding four items, set on a BaseRecyclerView with no header or
        // footer, shows only its own rows.
        assertEquals("abcd", rows(list));
        list.setAdapter(null);
        // With a null adapter the list has no children, so the rows read back as an empty string.
        assertEquals("", rows(list));
    }
}
