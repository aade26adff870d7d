/*
 * Walks the weight tab through adding, validating, editing and deleting entries. add() opens the
 * editor from the tab, types a value and saves, then returns the editor without calling back so
 * the caller can check errors first. Screens.back then hands the result to the list.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.raltavo.talbr.tracker.AddActivitys.WeightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeightTest {

    private static WeightActivity add(MainActivity main, View tab, String weight) {
        tab.findViewById(R.id.weight_activity_add_button).performClick();
        WeightActivity editor = Screens.next(main, WeightActivity.class);
        Screens.field(editor, R.id.weight_edit_text).setText(weight);
        Screens.menu(editor, R.id.main_menu_save_button);
        return editor;
    }

    @Test
    public void addEditAndDeleteWeights() {
        MainActivity main = Screens.main();
        // The weight setting "2" makes the list and editor show pounds, checked below as " lb" and
        // "lb".
        main.getSharedPreferences("filename", 0).edit().putString("weight", "2").commit();
        View tab = Screens.tab(main, 0).getView();
        ListView list = (ListView) tab.findViewById(R.id.weight_activity_list_view);

        WeightActivity editor = add(main, tab, "");
        assertEquals("Can't be empty", Screens.field(editor, R.id.weight_edit_text).getError());
        // An empty weight sets an error and keeps the editor open.
        assertFalse(editor.isFinishing());
        Screens.field(editor, R.id.weight_edit_text).setText("80.5");
        Screens.menu(editor, R.id.main_menu_save_button);
        Screens.back(editor);
        Screens.back(add(main, tab, "79"));
        assertEquals(2, list.getCount());
        // The list shows the newest entry first, so 79 is row 0 and 80.5 is row 1.
        assertEquals("79", Screens.text(Screens.row(list, 0), R.id.costum_row_title));
        assertEquals(" lb", Screens.text(Screens.row(list, 0), R.id.costum_row_unit));
        assertEquals("80.5", Screens.text(Screens.row(list, 1), R.id.costum_row_title));

        tab.findViewById(R.id.weight_activity_add_button).performClick();
        editor = Screens.next(main, WeightActivity.class);
        // The new editor offers the latest saved weight as a hint.
        assertEquals("79", Screens.field(editor, R.id.weight_edit_text).getHint().toString());
        assertEquals("lb", Screens.text(editor.getWindow().getDecorView(), R.id.unit));
        // Leaving without saving still returns a result, the activity's default cancel code. The
        // list is unchanged, as the later count after one deletion shows.
        Screens.back(editor);

        list.performItemClick(Screens.row(list, 1), 1, list.getItemIdAtPosition(1));
        editor = Screens.next(main, WeightActivity.class);
        assertEquals("80.5", Screens.field(editor, R.id.weight_edit_text).getText().toString());
        Screens.field(editor, R.id.weight_edit_text).setText("81");
        Screens.menu(editor, R.id.update_and_delete_menu_save_button);
        Screens.back(editor);
        assertEquals("81", Screens.text(Screens.row(list, 1), R.id.costum_row_title));

        // Long-pressing row 0 and confirming removes 79, leaving the edited 81 as the only row.
        list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(list, 0), 0, list.getItemIdAtPosition(0));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        assertEquals("81", Screens.text(Screens.row(list, 0), R.id.costum_row_title));
    }
}
