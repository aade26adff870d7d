/*
 * Walks the macros flow through the Macros tab and DietActivity: add a record, reopen and change
 * it, delete it after confirming, then add one with a blank field. Each time it checks the
 * calories that the editor computes and the list row after going back.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.raltavo.talbr.tracker.AddActivitys.DietActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DietTest {

    @Test
    public void addEditAndDeleteMacros() {
        MainActivity main = Screens.main();
        View tab = Screens.tab(main, 2).getView();
        ListView list = (ListView) tab.findViewById(R.id.diet_activity_list_view);

        tab.findViewById(R.id.diet_activity_add_button).performClick();
        DietActivity editor = Screens.next(main, DietActivity.class);
        Screens.field(editor, R.id.protein_edit_text).setText("30");
        Screens.field(editor, R.id.carbs_edit_text).setText("50");
        Screens.field(editor, R.id.fats_edit_text).setText("10");
        // Protein counts 4 calories per gram and fat 9, so 30 g of protein gives 120 and 10 g of
        // fat gives 90.
        assertEquals("120", Screens.text(editor.getWindow().getDecorView(), R.id.protein_text_view));
        assertEquals("90", Screens.text(editor.getWindow().getDecorView(), R.id.fats_text_view));
        // Carbs also count 4 per gram: 120 + 200 + 90 = 410.
        assertEquals("410", Screens.text(editor.getWindow().getDecorView(), R.id.total_text_view));
        Screens.menu(editor, R.id.main_menu_save_button);
        Screens.back(editor);
        assertEquals(1, list.getCount());
        assertEquals("410", Screens.text(Screens.row(list, 0), R.id.calories_text_view));

        // Clicking a row opens the editor on that record, which uses the update-and-delete menu
        // rather than the new-record save.
        list.performItemClick(Screens.row(list, 0), 0, list.getItemIdAtPosition(0));
        editor = Screens.next(main, DietActivity.class);
        assertEquals("410", Screens.text(editor.getWindow().getDecorView(), R.id.total_text_view));
        Screens.field(editor, R.id.fats_edit_text).setText("20");
        Screens.menu(editor, R.id.update_and_delete_menu_save_button);
        Screens.back(editor);
        // 20 g of fat gives 180 in place of 90: 120 + 200 + 180 = 500.
        assertEquals("500", Screens.text(Screens.row(list, 0), R.id.calories_text_view));

        list.performItemClick(Screens.row(list, 0), 0, list.getItemIdAtPosition(0));
        editor = Screens.next(main, DietActivity.class);
        Screens.menu(editor, R.id.update_and_delete_menu_delete_button);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete finishes the editor; back on the tab, the list is empty and the
        // empty-list text shows.
        assertTrue(editor.isFinishing());
        Screens.back(editor);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.diet_activity_text_view).getVisibility());

        // an empty field is stored as it is and counts as 0
        tab.findViewById(R.id.diet_activity_add_button).performClick();
        editor = Screens.next(main, DietActivity.class);
        Screens.field(editor, R.id.protein_edit_text).setText("30");
        Screens.field(editor, R.id.carbs_edit_text).setText("20");
        Screens.menu(editor, R.id.main_menu_save_button);
        Screens.back(editor);
        assertEquals("", Screens.text(Screens.row(list, 0), R.id.fats_text_view));
        // The calories come to 30 * 4 + 20 * 4 + 0 = 200.
        assertEquals("200", Screens.text(Screens.row(list, 0), R.id.calories_text_view));
    }
}
