/*
 * Exercises the measurements tab end to end: it adds a record through the editor, checks the
 * earlier values offered as hints in the next editor, edits the saved record and then deletes it
 * with a long press. Each editor is opened from the list with Screens.next, and its result is fed
 * back with Screens.back, so the list refreshes only after back runs.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.raltavo.talbr.tracker.AddActivitys.MeasurActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    @Test
    public void addEditAndDeleteMeasurements() {
        MainActivity main = Screens.main();
        // The stored length setting "4" makes the editor label lengths as inch, which the two
        // assertions below check. The commit writes it before the tab is built.
        main.getSharedPreferences("filename", 0).edit().putString("length", "4").commit();
        View tab = Screens.tab(main, 1).getView();
        ListView list = (ListView) tab.findViewById(R.id.measures_activity_list_view);

        tab.findViewById(R.id.measures_activity_add_button).performClick();
        MeasurActivity editor = Screens.next(main, MeasurActivity.class);
        assertEquals("inch", Screens.text(editor.getWindow().getDecorView(), R.id.chest));
        assertEquals("inch", Screens.text(editor.getWindow().getDecorView(), R.id.calf));
        Screens.field(editor, R.id.chest_edit_text).setText("40");
        Screens.field(editor, R.id.arms_edit_text).setText("15");
        Screens.field(editor, R.id.bf_edit_text).setText("12");
        Screens.menu(editor, R.id.main_menu_save_button);
        Screens.back(editor);
        // Only chest, arms and body fat were filled in, yet one row appears, so blank fields do
        // not block saving.
        assertEquals(1, list.getCount());
        // The row shows the day it was saved in the dd/MM/yyyy pattern, so it is compared with
        // today formatted the same way.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), Screens.text(Screens.row(list, 0), R.id.date_tv));

        tab.findViewById(R.id.measures_activity_add_button).performClick();
        editor = Screens.next(main, MeasurActivity.class);
        // The new editor shows the last saved chest value as a hint only while that field has
        // focus. Moving focus to arms clears the chest hint and shows arms' hint of 15.
        Screens.field(editor, R.id.chest_edit_text).requestFocus();
        assertEquals("40", Screens.field(editor, R.id.chest_edit_text).getHint().toString());
        Screens.field(editor, R.id.arms_edit_text).requestFocus();
        assertEquals("", Screens.field(editor, R.id.chest_edit_text).getHint().toString());
        assertEquals("15", Screens.field(editor, R.id.arms_edit_text).getHint().toString());
        // The home button leaves without saving, so the list still holds one row.
        Screens.menu(editor, android.R.id.home);
        Screens.back(editor);

        list.performItemClick(Screens.row(list, 0), 0, list.getItemIdAtPosition(0));
        editor = Screens.next(main, MeasurActivity.class);
        assertEquals("12", Screens.field(editor, R.id.bf_edit_text).getText().toString());
        Screens.field(editor, R.id.chest_edit_text).setText("41");
        Screens.menu(editor, R.id.update_and_delete_menu_save_button);
        Screens.back(editor);
        list.performItemClick(Screens.row(list, 0), 0, list.getItemIdAtPosition(0));
        editor = Screens.next(main, MeasurActivity.class);
        assertEquals("41", Screens.field(editor, R.id.chest_edit_text).getText().toString());
        Screens.menu(editor, android.R.id.home);
        Screens.back(editor);

        // The long-click listener is called directly with a freshly built row. The positive button
        // of the confirmation dialog deletes the row, leaving the empty-state text visible.
        list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(list, 0), 0, list.getItemIdAtPosition(0));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.measures_activity_text_view).getVisibility());
    }
}
