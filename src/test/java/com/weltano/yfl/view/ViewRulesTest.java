/*
 * Robolectric tests that check two of the app's own pieces on a real Android context: a tab group
 * that should report a selection only when it changes, and an input filter that should strip emoji
 * from text set into a field.
 */
package com.weltano.yfl.view;

import android.widget.EditText;
import android.widget.TextView;

import com.weltano.yfl.tools.EmojiFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the app's own views and tools that the job tests don't reach. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Test
    public void tabGroupTellsOnlyAChangedSelection() {
        TabGroup group = new TabGroup(RuntimeEnvironment.getApplication());
        TextView first = new TextView(group.getContext()), second = new TextView(group.getContext());
        first.setId(1);
        second.setId(2);
        group.addView(first);
        group.addView(second);
        List<Integer> told = new ArrayList<>();
        group.setOnSelectedChangeListener((g, id) -> told.add(id));
        // Selecting 1 twice and then 2 must give exactly two callbacks, so the repeated select(1)
        // must not be reported.
        group.select(1);
        group.select(1);
        group.select(2);
        assertEquals(2, told.size());
        assertEquals(2, group.getCheckedRadioButtonId());
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());
    }

    @Test
    public void emojiFilterDropsEmojiAndKeepsTheRest() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        EmojiFilter.set(field);
        // Two escaped sequences sit between ordinary letters; the test expects only those
        // sequences removed and the letters kept in their order.
        field.setText("张三\uD83D\uDE00李四\u2764\uFE0Fab");
        assertEquals("张三李四ab", field.getText().toString());
    }
}
