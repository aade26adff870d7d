/*
 * Runs a personal record through the records tab: validation on save, adding a record, editing its
 * rep count and deleting it from the editor's menu. Each editor result reaches the list only
 * through Screens.back.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.raltavo.talbr.tracker.AddActivitys.PrsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrsTest {

    @Test
    public void addEditAndDeletePrs() {
        MainActivity main = Screens.main();
        View tab = Screens.tab(main, 3).getView();
        ListView list = (ListView) tab.findViewById(R.id.workout_activity_list_view);

        tab.findViewById(R.id.workout_activity_add_button).performClick();
        PrsActivity editor = Screens.next(main, PrsActivity.class);
        ((Spinner) editor.findViewById(R.id.spinner)).setSelection(2);
        Screens.menu(editor, R.id.main_menu_save_button);
        // Validation stops at the first empty field. With no weight only the weight error shows,
        // and once a weight is set the reps error appears while the editor stays open.
        assertEquals("Can't be empty", Screens.field(editor, R.id.weight_edit_text).getError());
        Screens.field(editor, R.id.weight_edit_text).setText("140");
        Screens.menu(editor, R.id.main_menu_save_button);
        assertEquals("Can't be empty", Screens.field(editor, R.id.reps_edit_text).getError());
        assertFalse(editor.isFinishing());
        Screens.field(editor, R.id.reps_edit_text).setText("5");
        Screens.menu(editor, R.id.main_menu_save_button);
        Screens.back(editor);
        // Spinner position 2 is shown as Deadlift, and the row joins weight and reps as "140 x 5".
        assertEquals("Deadlift", Screens.text(Screens.row(list, 0), R.id.custom_row_title));
        assertEquals("140 x 5", Screens.text(Screens.row(list, 0), R.id.custom_row_weight_and_reps));

        list.performItemClick(Screens.row(list, 0), 0, list.getItemIdAtPosition(0));
        editor = Screens.next(main, PrsActivity.class);
        // The editor reopened on the row restores the spinner to the stored exercise.
        assertEquals("Deadlift", ((Spinner) editor.findViewById(R.id.spinner)).getSelectedItem());
        Screens.field(editor, R.id.reps_edit_text).setText("3");
        Screens.menu(editor, R.id.update_and_delete_menu_save_button);
        Screens.back(editor);
        assertEquals("140 x 3", Screens.text(Screens.row(list, 0), R.id.custom_row_weight_and_reps));

        list.performItemClick(Screens.row(list, 0), 0, list.getItemIdAtPosition(0));
        editor = Screens.next(main, PrsActivity.class);
        // Deleting from this menu goes through a confirmation dialog. Back then hands the result
        // to the list, which ends up empty with its empty-state text showing.
        Screens.menu(editor, R.id.update_and_delete_menu_delete_button);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Screens.back(editor);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.workout_activity_text_view).getVisibility());
    }
}
