package com.raltavo.talbr.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltavo.talbr.tracker.CostumRows.AlarmCustomRow;

/**
 *
 * Responsible for starting a ringtone when alarm reaches its time, set to repeat the next
 * day and disable the alarm if it doesn't repeat.
 *
 * Makes the actual alert of the alarm, send to this broadcast the required parameters to
 * start the right ringtone, and to create the next alarm for the next day.
 *
 */

public class AlarmReceiver extends BroadcastReceiver
{
    private Intent notificationIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        //get ringtone data
        String title = intent.getStringExtra("myTitle");
        // A missing extra reads as 0, and 0 means the alarm does not repeat, which sends it down
        // the disable branch.
        long timeInMillis = intent.getLongExtra("nextDayAlarm", 0);
        int pendingIntentId = intent.getIntExtra("pendingIntentId", 0);
        String alarmTime = intent.getStringExtra("alarmTime");

        // The ringtone and notification start before any rescheduling, so they fire whether or not
        // the alarm repeats.
        Intent startService = new Intent(context, AlarmService.class);
        startService.putExtra("Title", title);
        context.startService(startService);
        System.out.println("Broadcast"+timeInMillis);

        //set next day alarm if repeats
        if (timeInMillis != 0) {
            AlarmActivity2.nextAlert(title, timeInMillis, pendingIntentId, context);
        } else {
            //find the alarm row to disable
            SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
            // The row is matched on its stored timeInMillis against the alarmTime extra. The
            // column has TEXT affinity, so SQLite compares the unquoted number as text.
            Cursor cursor = db.query("alarm", new String[]{"_id"}, "timeInMillis=" + alarmTime, null, null, null, null, null);

            AlarmCustomRow.disableAlarmView(cursor, context);
            cursor.close();
            db.close();
            AlarmActivity2.refresh();
        }
    }
}
