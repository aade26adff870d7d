/*
 * Adapts the alarm table to list rows. Each row shows a title, a time and the repeat days, with
 * colours and an icon that follow its on or off state. The row's switch flips the holder's isOn
 * and posts AlarmActivity2.cancelAlert or startAlert on the holder's Handler. It then writes isOn
 * back to that row and requeries the cursor. Each ViewHolder opens its own writable database
 * through DbHelper. The static disableAlarmView writes isOn "0" for the first row of a given
 * cursor.
 */
package com.raltavo.talbr.tracker.CostumRows;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.raltavo.talbr.tracker.AlarmActivity2;
import com.raltavo.talbr.tracker.DbHelper;
import com.raltavo.talbr.tracker.R;
import com.raltavo.talbr.tracker.myInterface;

public class AlarmCustomRow extends CursorAdapter {

    public AlarmCustomRow(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // The holder is stored as the view's tag, so bindView reuses its looked-up views, Handler
        // and database for each row this view shows.
        View myView = LayoutInflater.from(context).inflate(R.layout.alarm_custom_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(myView);
        myView.setTag(viewHolder);
        return myView;
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {

        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        final String titleValue = cursor.getString(cursor.getColumnIndex("title"));
        String timeValue = cursor.getString(cursor.getColumnIndex("Time"));
        String daysToRepeatValue = cursor.getString(cursor.getColumnIndex("daysToRepeat"));
        // The seven per-day columns come first and timeInMillis comes last. The array is passed in
        // this order to both AlarmActivity2 calls.
        final String[] timeInMillisArray = new String[]{
                cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay1")),
                cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay2")),
                cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay3")),
                cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay4")),
                cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay5")),
                cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay6")),
                cursor.getString(cursor.getColumnIndex("timeInMillisRepeatDay7")),
                cursor.getString(cursor.getColumnIndex("timeInMillis"))};

        final int switchIsRepeat = cursor.getInt(cursor.getColumnIndex("repeat"));

        String switchIsOn = cursor.getString(cursor.getColumnIndex("isOn"));

        final int id = cursor.getInt(cursor.getColumnIndex("_id"));

        // Only the text "1" counts as on; "0" or any other value binds the row as off.
        if (switchIsOn.equals("1")) {
            viewHolder.isOn = true;
            on(viewHolder, titleValue, context);
        } else {
            viewHolder.isOn = false;
            off(viewHolder, titleValue, context);
        }

        viewHolder.title.setText(titleValue);
        viewHolder.time.setText(timeValue);
        viewHolder.dayToRepeat.setText(daysToRepeatValue);
        // setChecked does not fire the click listener set below, so binding a row never starts or
        // cancels an alarm.
        viewHolder.mySwitch.setChecked(viewHolder.isOn);

        System.out.println("Id: " + id);

        // The listener is replaced on each bind, so a reused view acts on the id, title and times
        // captured for the row it now shows.
        viewHolder.mySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.isOn) {
                    viewHolder.values.put("isOn", "0");
                    viewHolder.isOn = false;
                    // The Handler was made in the holder's constructor, so the alarm call runs
                    // later on that thread's looper, after the colours change.
                    viewHolder.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlarmActivity2.cancelAlert(timeInMillisArray, context);
                        }
                    });
                    off(viewHolder, titleValue, context);
                } else {
                    viewHolder.values.put("isOn", "1");
                    viewHolder.isOn = true;
                    viewHolder.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlarmActivity2.startAlert(timeInMillisArray, titleValue, switchIsRepeat, context);
                        }
                    });
                    on(viewHolder, titleValue, context);
                }
                // values is reused per holder and only ever holds "isOn", so this update changes
                // that column alone for the matching _id. The list's cursor is then read again, so
                // a row bound later shows the new state.
                viewHolder.db.update("alarm", viewHolder.values, "_id=" + id, null);
                cursor.requery();
            }
        });
    }

    /**
     * Keeps the row's views together with per-row state. isOn mirrors the switch, and values is
     * reused for each isOn write.
     */
    public static class ViewHolder {
        public final ImageView img;
        public final TextView title, time, dayToRepeat;
        public Switch mySwitch;
        public myInterface myInterface;
        public Handler handler;
        public SQLiteDatabase db;
        public ContentValues values;
        public boolean isOn;

        public ViewHolder(View view) {
            img = (ImageView) view.findViewById(R.id.custom_row_img);
            title = (TextView) view.findViewById(R.id.custom_row_title);
            time = (TextView) view.findViewById(R.id.custom_row_time);
            dayToRepeat = (TextView) view.findViewById(R.id.repeat);
            mySwitch = (Switch) view.findViewById(R.id.my_switch);

            handler = new Handler();
            // Each holder opens its own writable database; within these files only
            // disableAlarmView closes one.
            DbHelper dbh = new DbHelper(view.getContext());
            db = dbh.getWritableDatabase();
            values = new ContentValues();
            isOn = false;
        }
    }

    /**
     * Shows a "disabled" toast and inflates a row only to obtain a holder's database and values.
     * It writes isOn "0" for the _id at the cursor's first row, then closes that database. It
     * starts or cancels no alarm itself.
     */
    public static void disableAlarmView(Cursor cursor, Context context) {
        Toast.makeText(context, "disabled", Toast.LENGTH_SHORT).show();
        View myView = LayoutInflater.from(context).inflate(R.layout.alarm_custom_row, null, false);
        ViewHolder viewHolder = new ViewHolder(myView);

        // Moves the caller's cursor to its first row and uses only that row.
        cursor.moveToFirst();
        int id = cursor.getInt(cursor.getColumnIndex("_id"));

        viewHolder.values.put("isOn", "0");
        viewHolder.db.update("alarm", viewHolder.values, "_id=" + id, null);
        viewHolder.db.close();
    }

    /**
     * On state: black time, gray title and repeat days, and the coloured icon for the four known
     * titles. Any other title leaves the image as it was.
     */
    public void on(ViewHolder viewHolder, String titleValue, Context context) {
        viewHolder.time.setTextColor(Color.BLACK);
        viewHolder.title.setTextColor(Color.parseColor("#808080"));
        viewHolder.dayToRepeat.setTextColor(Color.parseColor("#808080"));

        if (titleValue.equals("Weight")) {
            Glide.with(context).load(R.drawable.scale).into(viewHolder.img);
        } else if (titleValue.equals("Measure")) {
            Glide.with(context).load(R.drawable.tape).into(viewHolder.img);
        } else if (titleValue.equals("Pr")) {
            Glide.with(context).load(R.drawable.dumbbell).into(viewHolder.img);
        } else if (titleValue.equals("Macros")) {
            Glide.with(context).load(R.drawable.cutlery).into(viewHolder.img);
        }
    }

    /**
     * Off state: all three texts light gray and the gray icon for the four known titles.
     */
    public void off(ViewHolder viewHolder, String titleValue, Context context) {
        viewHolder.time.setTextColor(Color.parseColor("#D3D3D3"));
        viewHolder.title.setTextColor(Color.parseColor("#D3D3D3"));
        viewHolder.dayToRepeat.setTextColor(Color.parseColor("#D3D3D3"));

        if (titleValue.equals("Weight")) {
            Glide.with(context).load(R.drawable.scale_gray).into(viewHolder.img);
        } else if (titleValue.equals("Measure")) {
            Glide.with(context).load(R.drawable.tape_gray).into(viewHolder.img);
        } else if (titleValue.equals("Pr")) {
            Glide.with(context).load(R.drawable.dumbbell_gray).into(viewHolder.img);
        } else if (titleValue.equals("Macros")) {
            Glide.with(context).load(R.drawable.cutlery_gray).into(viewHolder.img);
        }
    }
}
