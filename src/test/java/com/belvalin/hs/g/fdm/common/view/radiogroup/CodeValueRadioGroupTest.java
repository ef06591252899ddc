/*
 * Runs one click sequence on both CodeValueRadioGroup and CodeValueRadioGroupCanCancle, each given
 * the same three coded items, to check that switching from multiple choice back to single choice
 * clears every tick. The shared helper takes the group, its choice-mode setter and its
 * checked-code getter, so both classes are driven and checked through the same path.
 */
package com.belvalin.hs.g.fdm.common.view.radiogroup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.belvalin.hs.g.fdm.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class CodeValueRadioGroupTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Supplies the child_layout attribute with a checkbox item layout for the items the groups
     * create.
     */
    private final AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.child_layout, "@layout/abc_list_menu_item_checkbox").build();
    private final List<SimpleCodeValueItem> items = Arrays.asList(new SimpleCodeValueItem("1", "头痛"),
            new SimpleCodeValueItem("2", "发热"), new SimpleCodeValueItem("3", "咳嗽"));

    /** Ticks one box in single choice, two more in multiple choice, then goes back to single choice. */
    private void backToSingleChoiceLeavesNoBoxTicked(ViewGroup group, Consumer<Boolean> mode, Supplier<String> checked) {
        group.getChildAt(0).performClick();
        // The checks show false means multiple choice and true single choice: after false all
        // three codes stay ticked, after true none do.
        mode.accept(false);
        group.getChildAt(1).performClick();
        group.getChildAt(2).performClick();
        // Child 0, ticked in single choice, stays ticked across the switch to multiple choice, so
        // the codes join as 1,2,3.
        assertEquals("1,2,3", checked.get());
        mode.accept(true);
        assertEquals("", checked.get());
        // After the switch a click ticks exactly one code again, 2 for child 1.
        group.getChildAt(1).performClick();
        assertEquals("2", checked.get());
    }

    @Test
    public void switchingToSingleChoiceClearsTheBoxesTickedInMultipleChoice() {
        CodeValueRadioGroup group = new CodeValueRadioGroup(activity, attrs);
        group.setItems(items);
        backToSingleChoiceLeavesNoBoxTicked(group, group::setChoiceMode, group::getCheckedCode);

        CodeValueRadioGroupCanCancle cancelable = new CodeValueRadioGroupCanCancle(activity, attrs);
        cancelable.setItems(items);
        // The same helper runs on the cancelable group, which must clear its ticks the same way.
        backToSingleChoiceLeavesNoBoxTicked(cancelable, cancelable::setChoiceMode, cancelable::getCheckedCode);
    }
}
