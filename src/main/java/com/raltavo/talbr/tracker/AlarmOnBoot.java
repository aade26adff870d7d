/*
 * Reads every row of the alarm table when the broadcast arrives. For each row that is switched on,
 * it hands the stored times, title and repeat flag to AlarmActivity2.startAlert, which moves past
 * times forward and registers them again.
 */
package com.raltavo.talbr.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reschedules every stored alarm that is switched on, because alarms registered with AlarmManager
 * are lost on reboot.
 */
public class AlarmOnBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Cursor cursor;

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        cursor = db.rawQuery("SELECT * FROM alarm ORDER BY dateToSort DESC", null);

        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
            // Rows switched off in the list are skipped.
            if(cursor.getString(cursor.getColumnIndex("isOn")).equals("1")){


                // Same eight-slot layout as insertData: days 1 to 7 go into slots 0 to 6, and the
                // one-shot time goes into slot 7.
                String[] timeInMillisArray = new String[8];
                timeInMillisArray[0] = cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay1"));
                timeInMillisArray[1] = cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay2"));
                timeInMillisArray[2] = cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay3"));
                timeInMillisArray[3] = cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay4"));
                timeInMillisArray[4] = cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay5"));
                timeInMillisArray[5] = cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay6"));
                timeInMillisArray[6] = cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay7"));
                timeInMillisArray[7] = cursor.getString(cursor.getColumnIndex("timeInMillis"));

                String titleValue = cursor.getString(cursor.getColumnIndex("title"));
                // repeat, stored as 1 or 0, decides whether startAlert uses the day slots or slot
                // 7.
                int switchIsRepeat = cursor.getInt(cursor.getColumnIndex("repeat"));

                    AlarmActivity2.startAlert(timeInMillisArray, titleValue, switchIsRepeat, context);

            }
        }
        // The cursor and database are opened for each broadcast and closed here, once every row
        // has been handled.
        cursor.close();
        db.close();
    }
}
