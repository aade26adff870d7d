/*
 * Test helpers that launch MainActivity, switch its pager tabs, open the editors it starts and
 * return their results, with shortcuts for menus, dialogs, list rows, views and direct database
 * inserts. main() stores its controller in launcher, which back() later drives, so main() must run
 * before back(). next() only peeks at the started intent and back() then consumes it, so each
 * next() needs a matching back(). Most actions end with idle(), so queued main-looper work such as
 * list reloads runs before the test asserts.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Drives the app the way a person does: launcher tab, fragment, editor and back.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Set by main() and reused by back(). Each main() call replaces it.
     */
    private static ActivityController<MainActivity> launcher;

    static MainActivity main() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        return launcher.get();
    }

    static Fragment tab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(position);
        idle();
        // Fragment pager adapters tag their fragments "android:switcher:<pager id>:<position>".
        // The tab is looked up by that tag after idle() lets the pager attach it.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // Fails the test when the started activity is not the expected editor.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished editor's result back to the launcher, which the editor had covered. */
    static void back(Activity editor) {
        // Pausing and stopping the launcher mirrors the editor covering it before the result
        // arrives.
        launcher.pause().stop();
        // Consumes the intent that next() only peeked at, so receiveResult matches the original
        // request.
        Intent request = shadowOf(launcher.get()).getNextStartedActivity();
        shadowOf(launcher.get()).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        launcher.restart().start().resume();
        idle();
    }

    static void menu(Activity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View row(ListView list, int position) {
        // Builds a new row view through the adapter instead of reading one on screen, so it
        // reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static long insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate column and value, and each value is stored as its String.valueOf
        // text. An odd argument count fails with an index error.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        try (SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            // Returns the new row id. The try-with-resources block closes the database afterwards.
            return db.insert(table, null, values);
        }
    }

    /** Sets a static field as a new app process finds it; Robolectric runs all tests in one. */
    static void resetStatic(Class<?> type, String field, Object value) throws Exception {
        Field declared = type.getDeclaredField(field);
        declared.setAccessible(true);
        // A null receiver sets the static field.
        declared.set(null, value);
    }

    /** Each test gets new storage roots, which FileProvider would otherwise keep from an earlier test. */
    static void forgetFileProviderRoots() throws Exception {
        resetStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
