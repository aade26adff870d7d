/*
 * Drives reminders under Robolectric through the Alarms tab, AlarmReceiver, AlarmOnBoot and
 * AlarmService, checking alarm table rows, the alarms held by the shadow AlarmManager, and the
 * service's ringtone, wake lock and notification. An alarm is matched to a row by its
 * PendingIntent request code, which the helpers compare with a stored time string cast to int. The
 * first test relies on row ids being given out one after another, since it reaches its two new
 * reminders as pastId + 1 and pastId + 2.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.raltavo.talbr.tracker.AddActivitys.WeightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Indexed by a Calendar day of week minus one, because Calendar numbers Sunday 1 through
     * Saturday 7.
     */
    private static final int[] DAYS = {R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat};
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Next time at hour:minute from now, on the given Calendar day of week (0 for any day). */
    private static long next(int hour, int minute, int dayOfWeek) {
        // Moves to hour:minute:00 today, then steps a day at a time until the time is not before
        // now and, when dayOfWeek is not 0, falls on that weekday. For example, at 10:00 on a
        // Wednesday, next(6, 30, Calendar.MONDAY) returns the coming Monday at 6:30. Milliseconds
        // stay as they were, hence assertMinute.
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        while (c.getTimeInMillis() < now || (dayOfWeek != 0 && c.get(Calendar.DAY_OF_WEEK) != dayOfWeek)) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    private ScheduledAlarm alarm(String storedTime) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The cast keeps only the low 32 bits of the stored time, as the request code does;
            // null means no alarm with that code is scheduled.
            if (shadowOf(alarm.operation).getRequestCode() == (int) Long.parseLong(storedTime)) {
                return alarm;
            }
        }
        return null;
    }

    private static void assertMinute(long expected, long actual) {
        assertEquals(expected / 60000, actual / 60000);
    }

    /**
     * For a deleted id the cursor has a count of 0, which the delete check relies on.
     */
    private Cursor row(long id) {
        Cursor c = new DbHelper(app).getWritableDatabase().rawQuery("SELECT * FROM alarm WHERE _id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        return c;
    }

    private static String col(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    /**
     * Picks the reminder type by its button, sets the time and confirms. Each entry in days
     * switches repeating on and toggles that weekday; with no days the reminder is a one-off.
     */
    private static void newReminder(View tab, int button, int hour, int minute, int... days) {
        tab.findViewById(R.id.new_alarm_button).performClick();
        tab.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) Screens.dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int day : days) {
            ((Switch) Screens.dialog().findViewById(R.id.repeat_switch)).setChecked(true);
            ((ToggleButton) Screens.dialog().findViewById(DAYS[day - 1])).setChecked(true);
        }
        Screens.press(DialogInterface.BUTTON_POSITIVE);
    }

    private static int position(ListView list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                return i;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /**
     * Idling the main looper lets any work posted by the click finish before the database or the
     * alarms are read.
     */
    private static void tapSwitch(View row) {
        row.findViewById(R.id.my_switch).performClick();
        Screens.idle();
    }

    @Test
    public void createEditSwitchFireAndDeleteReminders() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK);
        // The day before Sunday wraps to Saturday.
        int yesterday = today == Calendar.SUNDAY ? Calendar.SATURDAY : today - 1;
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // a one-off reminder whose stored time has passed, switched off
        long passed = now.getTimeInMillis() - 2 * DAY + 60 * 60 * 1000;
        // Two days back plus one hour is 47 hours ago: past, yet one hour ahead of now once moved
        // two whole days.
        long pastId = Screens.insert("alarm", "title", "Pr", "Time", "00:00", "daysToRepeat", "Today",
                "timeInMillis", passed, "repeat", 0, "isOn", "0");

        View tab = Screens.tab(Screens.main(), 7).getView();
        ListView list = (ListView) tab.findViewById(R.id.alarm_activity_list_view);
        // Repeats only on yesterday's weekday, so its next ring is always six days ahead.
        newReminder(tab, R.id.measure, 6, 30, yesterday);
        // The % 24 wraps past midnight, and next(..., 0) moves the time to tomorrow when that time
        // of day has already gone.
        newReminder(tab, R.id.weight, (hour + 2) % 24, 15);
        assertEquals(3, list.getCount());

        Cursor repeating = row(pastId + 1);
        assertEquals("Measure", col(repeating, "title"));
        // A repeating reminder keeps one time per weekday, in a column named with the Calendar day
        // number.
        String repeatTime = col(repeating, "timeInMillisRepeatDay" + yesterday);
        assertMinute(next(6, 30, yesterday), Long.parseLong(repeatTime));
        // The alarm rings exactly at the stored time and is found under that time as its request
        // code.
        assertEquals(Long.parseLong(repeatTime), alarm(repeatTime).triggerAtTime);
        Cursor oneOff = row(pastId + 2);
        assertEquals("Weight", col(oneOff, "title"));
        assertEquals("1", col(oneOff, "isOn"));
        String oneOffTime = col(oneOff, "timeInMillis");
        assertMinute(next((hour + 2) % 24, 15, 0), Long.parseLong(oneOffTime));
        assertEquals(Long.parseLong(oneOffTime), alarm(oneOffTime).triggerAtTime);

        // edit the repeating one: add today; both days ring at the time the dialog shows
        list.performItemClick(null, position(list, pastId + 1), pastId + 1);
        ((ToggleButton) Screens.dialog().findViewById(DAYS[today - 1])).setChecked(true);
        // Yesterday's time is kept, and today's column gets the next 6:30 on today's weekday,
        // which is a week away if 6:30 has passed today.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        repeating = row(pastId + 1);
        assertMinute(next(6, 30, yesterday), Long.parseLong(col(repeating, "timeInMillisRepeatDay" + yesterday)));
        String todayTime = col(repeating, "timeInMillisRepeatDay" + today);
        assertMinute(next(6, 30, today), Long.parseLong(todayTime));
        assertEquals(Long.parseLong(todayTime), alarm(todayTime).triggerAtTime);

        // the row's switch cancels and restarts a reminder, also one whose time has passed
        tapSwitch(Screens.row(list, position(list, pastId)));
        String pastTime = String.valueOf(passed);
        assertEquals("1", col(row(pastId), "isOn"));
        // Switching on moves the time forward by whole days until it is ahead: plus one day is
        // still 23 hours behind now, and plus two days is one hour ahead. The request code stays
        // the original stored time.
        assertEquals(passed + 2 * DAY, alarm(pastTime).triggerAtTime);
        // a row bound again, as after scrolling, shows the new state and its switch turns it off
        View pastRow = Screens.row(list, position(list, pastId));
        // Fetching the row view again binds it anew, so this checks that the switch reflects the
        // stored isOn.
        assertTrue(((Switch) pastRow.findViewById(R.id.my_switch)).isChecked());
        tapSwitch(pastRow);
        // Switching off cancels the alarm and stores "0"; the following tap turns it back on so it
        // exists for the firing step.
        assertNull(alarm(pastTime));
        assertEquals("0", col(row(pastId), "isOn"));
        tapSwitch(pastRow);

        // the one-off reminder fires: the row is switched off
        new AlarmReceiver().onReceive(app, shadowOf(alarm(pastTime).operation).getSavedIntent());
        // Firing with the alarm's own saved intent switches a one-off row off and starts
        // AlarmService with the row title as the Title extra.
        assertEquals("0", col(row(pastId), "isOn"));
        assertEquals("Pr", shadowOf(app).getNextStartedService().getStringExtra("Title"));

        // a repeating one fires: the same alarm is set one week later
        ScheduledAlarm fired = alarm(todayTime);
        new AlarmReceiver().onReceive(app, shadowOf(fired.operation).getSavedIntent());
        // A repeating alarm stays on and is set again seven days after the time that just fired,
        // under the same request code.
        assertEquals(fired.triggerAtTime + 7 * DAY, alarm(todayTime).triggerAtTime);

        // delete: the row and its alarms go
        list.performItemClick(null, position(list, pastId + 1), pastId + 1);
        // The neutral button of the edit dialog deletes: the row, both of its weekday alarms and
        // its list entry go.
        Screens.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, row(pastId + 1).getCount());
        assertNull(alarm(todayTime));
        assertNull(alarm(repeatTime));
        assertEquals(2, list.getCount());
    }

    @Test
    public void ringsOpensEditorAndStops() {
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        // ShadowMediaPlayer plays only data sources registered with MediaInfo; this one is 1000 ms
        // long and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the latest MediaPlayer the service creates in player[0].
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        app.getSharedPreferences("filename", 0).edit().putString("ringtone", "1")
                .putString("ringtoneName", "Tone").putString("ringtoneUri", tone.toString()).commit();

        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class,
                new Intent(app, AlarmService.class).putExtra("Title", "Weight")).create().startCommand(0, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        MediaPlayer first = player[0];
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(firstLock.isHeld());
        // Notification id 1 carries the reminder title, and for a "Weight" reminder its content
        // intent opens WeightActivity.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Weight", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WeightActivity.class.getName(), opens.getComponent().getClassName());

        // a second reminder fires before the first is dismissed: one ringtone and one lock remain
        service.withIntent(new Intent(app, AlarmService.class).putExtra("Title", "Pr")).startCommand(0, 2);
        // The second start releases the first player and wake lock before starting new ones.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(firstLock.isHeld());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

        // The notification's delete intent reaches StopServiceReceiver, which asks to stop
        // AlarmService; destroy then plays out the stop, ending the player and releasing the lock.
        new StopServiceReceiver().onReceive(app, shadowOf(notification.deleteIntent).getSavedIntent());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void firesWithoutTheListAndBootSetsOnlyRemindersSwitchedOn() throws Exception {
        // Clears the static cursor of AlarmActivity2 so the receiver runs as if the alarms list
        // had never been opened.
        Screens.resetStatic(AlarmActivity2.class, "cursor", null);
        long soon = System.currentTimeMillis() + DAY / 2;
        long id = Screens.insert("alarm", "title", "Macros", "Time", "00:00", "timeInMillis", soon, "repeat", 0, "isOn", "1");
        // Given only the title and the stored time extras, the receiver still switches the
        // matching one-off row off.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("myTitle", "Macros")
                .putExtra("alarmTime", String.valueOf(soon)));
        assertEquals("0", col(row(id), "isOn"));

        long later = soon + 60000;
        Screens.insert("alarm", "title", "Weight", "Time", "00:00", "timeInMillis", later, "repeat", 0, "isOn", "1");
        // a repeating time already past rings next week under its stored code, so cancelAlert finds it
        long lastWeek = later - 7 * DAY;
        Screens.insert("alarm", "title", "Pr", "Time", "00:00", "timeInMillisRepeatDay1", lastWeek, "repeat", 1, "isOn", "1");
        new AlarmOnBoot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // There are two alarms because the Macros row was switched off by the firing above, and
        // each of the two rows switched on gets one.
        assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertEquals(later, alarm(String.valueOf(later)).triggerAtTime);
        assertEquals(later, alarm(String.valueOf(lastWeek)).triggerAtTime);
        AlarmActivity2.cancelAlert(new String[]{String.valueOf(lastWeek)}, app);
        assertNull(alarm(String.valueOf(lastWeek)));
    }
}
