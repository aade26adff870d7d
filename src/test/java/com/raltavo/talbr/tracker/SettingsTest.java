/*
 * Checks the settings screen: switching weight and length units rewrites the stored values in
 * place, and the tag mode and ringtone options work. The first test seeds rows with Screens.insert
 * and reads them back over its own connection. The second test drives the photo and ringtone flows
 * and checks the saved preferences.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;

import com.raltavo.talbr.tracker.AddActivitys.MeasurActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit creates a fresh instance for each test, so each test opens its own writable
     * connection.
     */
    private final SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

    private String value(String table, String column, long id) {
        // Column and table names are concatenated into the query; only the id is bound.
        Cursor c = db.rawQuery("SELECT " + column + " FROM " + table + " WHERE _id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        return c.getString(0);
    }

    private void assertValues(String table, String column, long[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            // The message names the table and id, so a failure shows which row differed.
            assertEquals(table + " " + ids[i], expected[i], value(table, column, ids[i]));
        }
    }

    private static long measure(Object chest) {
        // Every column but Chest is fixed. BF is empty so the conversion of blank values can be
        // checked.
        return Screens.insert("Measurements", "Chest", chest, "Arms", 35, "Waist", 80, "Legs", 60, "Calf", 40, "BF", "");
    }

    @Test
    public void convertsEveryStoredValueToItsOwnRow() {
        long[] weights = {Screens.insert("weight", "Weigth", 100), Screens.insert("weight", "Weigth", 80),
                Screens.insert("weight", "Weigth", ""), Screens.insert("weight", "Weigth", 90)};
        long[] prs = {Screens.insert("prs", "weight", 100), Screens.insert("prs", "weight", 50)};
        long[] measures = {measure(100), measure(50), measure(120)};
        // Deleting the second weight and the second measurement leaves gaps in the ids, so the
        // conversion is checked on rows that are not numbered consecutively. The arrays are then
        // rebuilt to hold only the surviving ids.
        db.delete("weight", "_id=?", new String[]{String.valueOf(weights[1])});
        db.delete("Measurements", "_id=?", new String[]{String.valueOf(measures[1])});
        weights = new long[]{weights[0], weights[2], weights[3]};
        measures = new long[]{measures[0], measures[2]};

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.radio2).performClick();
        // radio2 multiplies each weight by 2.2, so 100 becomes 220.0 and 90 becomes 198.0, while
        // an empty value stays empty. radio1 divides back.
        assertValues("weight", "Weigth", weights, "220.0", "", "198.0");
        assertValues("prs", "weight", prs, "220.0", "110.0");
        settings.findViewById(R.id.radio1).performClick();
        assertValues("weight", "Weigth", weights, "100.0", "", "90.0");
        assertValues("prs", "weight", prs, "100.0", "50.0");

        settings.findViewById(R.id.radio4).performClick();
        // radio4 divides lengths by 2.54 and keeps two decimals: 100 gives 39.37, 120 gives 47.24
        // and 35 gives 13.78.
        assertValues("Measurements", "Chest", measures, "39.37", "47.24");
        assertValues("Measurements", "Arms", measures, "13.78", "13.78");
        assertValues("Measurements", "BF", measures, "", "");
        settings.findViewById(R.id.radio3).performClick();
        // Converting back multiplies the rounded values, so 47.24 times 2.54 gives 119.99 rather
        // than 120, while 39.37 gives 100.0.
        assertValues("Measurements", "Chest", measures, "100.0", "119.99");
        assertValues("Measurements", "Arms", measures, "35.0", "35.0");
        // The last choice, radio3, is stored as length "3".
        assertEquals("3", settings.getSharedPreferences("filename", 0).getString("length", ""));
    }

    @Test
    public void tagModeAndRingtone() throws Exception {
        // Resets FileProvider's cached roots so the picture file is created under this test's
        // storage.
        Screens.forgetFileProviderRoots();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // radio6 turns on the prompt for tagging new photos.
        settings.findViewById(R.id.radio6).performClick();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeasurActivity measures = Robolectric.setupActivity(MeasurActivity.class);
        measures.findViewById(R.id.new_picture_button).performClick();
        Screens.dialog().findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(measures).getNextStartedActivity();
        // A RESULT_OK camera result with no data is enough for the editor to show a snackbar
        // asking to tag the photo. The snackbar is the newest child of the content view.
        shadowOf(measures).receiveResult(camera, Activity.RESULT_OK, null);
        Screens.idle();
        ViewGroup content = (ViewGroup) measures.findViewById(android.R.id.content);
        View snackbar = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Snackbar.SnackbarLayout.class, snackbar.getClass());
        assertEquals("Do you want to tag the photo ?", Screens.text(snackbar, android.support.design.R.id.snackbar_text));

        settings.findViewById(R.id.ringtone_switch).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.chose_ringtone).getVisibility());
        settings.findViewById(R.id.chose_ringtone).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registering a duration for the tone's data source lets ShadowMediaPlayer prepare it when
        // the chosen tone is handled.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        SharedPreferences prefs = settings.getSharedPreferences("filename", 0);
        // The picked tone is saved as ringtone "1" along with its URI and a non-empty name, and
        // that name also fills the text view.
        assertEquals("1", prefs.getString("ringtone", ""));
        assertEquals(tone.toString(), prefs.getString("ringtoneUri", ""));
        String name = Screens.text(settings.getWindow().getDecorView(), R.id.ringtone_text_view);
        assertFalse(name.isEmpty());
        assertEquals(name, prefs.getString("ringtoneName", ""));
    }
}
