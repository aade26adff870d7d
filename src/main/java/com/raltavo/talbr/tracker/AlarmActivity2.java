/*
 * Lists the rows of the alarm table in a fragment and lets the user create, edit and delete
 * alarms, keeping the table and AlarmManager in step. The add button toggles four more buttons.
 * Picking one of them opens a time picker, then a dialog whose Save runs daysToRepeat,
 * startNewAlert and insertData in that order, because insertData reads the label that daysToRepeat
 * leaves in daysString. Tapping a row opens the same dialog filled from that row; its Save cancels
 * the old alarms, schedules new ones and updates the row. startAlert, nextAlert and cancelAlert
 * are static and take a Context, so they work without this view and find alarms by request code
 * alone.
 */
package com.raltavo.talbr.tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.raltavo.talbr.tracker.CostumRows.AlarmCustomRow;

import java.util.Calendar;

/**
 * The static adapter, cursor and calendar let the static refresh reach the list without an
 * instance. The dialog widgets (repeatSwitch, buttons, daysLayout) are fields that each dialog
 * reassigns, so the listeners and helpers always act on the dialog opened last.
 */
public class AlarmActivity2 extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, myInterface, AdapterView.OnItemClickListener {

    private FloatingActionButton addButton, weightButton, measureButton, prButton, macrosButton;
    private boolean pressed = false;
    private View myDialogView;
    private LinearLayout daysLayout;
    private Switch repeatSwitch;

    /**
     * Index 0 is Sunday and index 6 is Saturday. startNewAlert maps index i to Calendar day i+1
     * and uses the same index as the slot of the returned time.
     */
    private ToggleButton[] buttons;
    /**
     * Label computed by daysToRepeat and read by the Save handlers when the row is written.
     */
    private String daysString;

    private ListView alarmListView;
    private static AlarmCustomRow adapter;
    private static Calendar calendar;
    /**
     * One ContentValues object is reused by insertData and updateData; both put the same full set
     * of keys, so no value from an earlier row survives.
     */
    private ContentValues values;
    private SQLiteDatabase db;
    private static Cursor cursor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_alarm, container, false);

        // Database
        DbHelper dbHelper = new DbHelper(getContext());
        db = dbHelper.getWritableDatabase();
        values = new ContentValues();
        // Same query as AlarmOnBoot. The cursor stays open for the adapter, is requeried after
        // each change and is closed in onDestroyView.
        cursor = db.rawQuery("SELECT * FROM alarm ORDER BY dateToSort DESC", null);
        adapter = new AlarmCustomRow(getContext(), cursor);

        alarmListView = (ListView) view.findViewById(R.id.alarm_activity_list_view);
        alarmListView.setAdapter(adapter);
        alarmListView.setOnItemClickListener(this);

        alarmListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list collapses the extra buttons. Returning false leaves the
                // event to the list, so scrolling and item clicks still work.
                hideButtons();
                return false;
            }
        });

        // Instance calendar
        calendar = Calendar.getInstance();

        // UI Elements
        addButton = (FloatingActionButton) view.findViewById(R.id.new_alarm_button);
        weightButton = (FloatingActionButton) view.findViewById(R.id.weight);
        measureButton = (FloatingActionButton) view.findViewById(R.id.measure);
        prButton = (FloatingActionButton) view.findViewById(R.id.pr);
        macrosButton = (FloatingActionButton) view.findViewById(R.id.macros);

        // Listeners
        addButton.setOnClickListener(this);
        weightButton.setOnClickListener(this);
        measureButton.setOnClickListener(this);
        prButton.setOnClickListener(this);
        macrosButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v){
        // The tag of the pressed button becomes the title of the new alarm.
        final String buttonName= String.valueOf(v.getTag());
        // The add button only toggles the extra buttons, while any other button starts the time
        // picker. Either way isPressed then flips the state, so choosing one of the extra buttons
        // also hides them.
        if(v.getId() != R.id.new_alarm_button)
            choseTime(buttonName);

        isPressed();
    }

    /**
     * Toggles the four extra buttons: shown ones are hidden and hidden ones shown, with pressed
     * recording which state they are in.
     */
    private void isPressed() {
        if(pressed){
            weightButton.hide();
            measureButton.hide();
            prButton.hide();
            macrosButton.hide();

            pressed = !pressed;
        }else{
            weightButton.show();
            measureButton.show();
            prButton.show();
            macrosButton.show();

            pressed = !pressed;
        }
    }

    /**
     * Collapse-only form of isPressed, used by list touches and row clicks so that they never open
     * the buttons.
     */
    private void hideButtons(){
        if(pressed){

            weightButton.hide();
            measureButton.hide();
            prButton.hide();
            macrosButton.hide();

            pressed = !pressed;
        }
    }

    private void choseTime(final String titleForDialog) {

        TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {

            @Override

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                String newHour, newMinute;
                newHour = String.valueOf(hourOfDay);
                newMinute = String.valueOf(minute);
                // Zero-padding keeps the label in HH:mm form, so 7 and 5 become 07:05.
                // Integer.parseInt later reads "07" back as 7.
                if(hourOfDay<10)
                    newHour = "0" + hourOfDay;
                if(minute <10)
                    newMinute = "0" + minute;

                openDialog(titleForDialog, newHour, newMinute);

            }

        };

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        // The last argument selects 24-hour mode, matching the HOUR_OF_DAY values used throughout.
        TimePickerDialog tp = new TimePickerDialog(getContext(), t, hours, minutes, true);

        tp.show();

    }

    /**
     * Builds the new-alarm dialog from a fresh layout and rebinds the shared widget fields to it.
     * hour and minute arrive from choseTime as two-digit strings.
     */
    public void openDialog(String title, String hour, String minute){

        AlertDialog.Builder myDialog = new AlertDialog.Builder(getContext());
        myDialogView = getActivity().getLayoutInflater().inflate(R.layout.alarm_custom_dialog, null);

        daysLayout = (LinearLayout) myDialogView.findViewById(R.id.days_layout);

        repeatSwitch = (Switch) myDialogView.findViewById(R.id.repeat_switch);
        // The switch drives onCheckedChanged, which shows or hides the row of day toggles.
        repeatSwitch.setOnCheckedChangeListener(this);

        // Order matters: the index is the day of week used by startNewAlert and the slot where
        // that day's time is stored.
        buttons = new ToggleButton[7];
        buttons[0] = (ToggleButton) myDialogView.findViewById(R.id.sun);
        buttons[1] = (ToggleButton) myDialogView.findViewById(R.id.mon);
        buttons[2] = (ToggleButton) myDialogView.findViewById(R.id.tue);
        buttons[3] = (ToggleButton) myDialogView.findViewById(R.id.wed);
        buttons[4] = (ToggleButton) myDialogView.findViewById(R.id.thu);
        buttons[5] = (ToggleButton) myDialogView.findViewById(R.id.fri);
        buttons[6] = (ToggleButton) myDialogView.findViewById(R.id.sat);

        final TextView titleTV = (TextView) myDialogView.findViewById(R.id.title);
        final TextView timeTV = (TextView) myDialogView.findViewById(R.id.time);

        titleTV.setText(title);
        timeTV.setText(hour+":"+minute);

        myDialog.setPositiveButton("Save",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // daysToRepeat must run before insertData, which reads the daysString it sets.
                // Both it and startNewAlert read the switch and toggles as they stand when Save is
                // pressed.
                daysToRepeat(Integer.parseInt(hour), Integer.parseInt(minute));
                final String[] timeInMillisArray = startNewAlert(title, Integer.parseInt(hour), Integer.parseInt(minute));
                insertData(title, timeTV.getText().toString(), daysString, timeInMillisArray, repeatSwitch.isChecked());
                // requery reloads the list cursor so the adapter shows the new row.
                cursor.requery();
                adapter.notifyDataSetChanged();
            }
        });

        myDialog.setNegativeButton("Cancel", null);
        // Not cancelable, so the dialog closes only through Save or Cancel.
        myDialog.setCancelable(false);

        myDialog.setView(myDialogView);
        AlertDialog dialog = myDialog.create();
        dialog.show();
    }

    /**
     * Builds the day label. With repeat on, it joins the text of each checked toggle with a
     * trailing space; all seven checked gives "Every day", and none checked gives an empty string.
     * With repeat off, it tells whether the one-shot alarm falls today. At 14:30, choosing 14:30
     * or 13:00 gives Tomorrow and 14:31 gives Today, in line with startNewAlert moving past times
     * to the next day.
     */
    private void daysToRepeat(int chosenHours, int chosenMinutes){
        daysString = "";
        int counter = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int currentHours = c.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = c.get(Calendar.MINUTE);

        if(repeatSwitch.isChecked()){
            for(int i=0; i<buttons.length; i++){
                if(buttons[i].isChecked()){
                    daysString+= buttons[i].getText()+" ";
                    counter++;
                }
            }
            if(counter==7)
                daysString="Every day";
        }else if(chosenHours >= currentHours && chosenHours <= 23){
            if((chosenHours == currentHours && chosenMinutes <= currentMinutes))
                daysString="Tomorrow";
            else
                daysString="Today";
        }else
            daysString="Tomorrow";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){

        // INVISIBLE hides the toggles but keeps their space in the dialog layout.
        if(isChecked)
            daysLayout.setVisibility(View.VISIBLE);
        else
            daysLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Schedules one exact wake-up alarm per checked day, or a single one when repeat is off, and
     * returns the trigger times in the 8-slot layout. Each time is the next occurrence of hour and
     * minute counted from now. Each PendingIntent's request code is its trigger time cast to int,
     * and cancelAlert rebuilds the same code from the returned strings.
     */
    public String[] startNewAlert(String title, int hour, int minute){

        // The static calendar is reset to today at the chosen hour and minute, with the seconds
        // zeroed.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        String[] timeInMillisArrayToReturn = new String[8];

        AlarmManager alarmmanager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        boolean check = false;
        if(repeatSwitch.isChecked()){
            for(int i=0; i<buttons.length; i++){
                if(buttons[i].isChecked()){
                    // Check if next week alarm
                    if(check) {
                        calendar.add(Calendar.DAY_OF_YEAR, -7);
                        check = false;
                    }
                    // set(DAY_OF_WEEK) stays within the calendar's current week, which is why a
                    // week added for an earlier, already passed day is taken back above. Example:
                    // on a Wednesday at 10:00, with 09:00 and Monday and Friday checked, Monday
                    // has passed and moves to next week. Before Friday that week is undone, giving
                    // this Friday at 09:00.
                    calendar.set(Calendar.DAY_OF_WEEK, i+1);
                        // A day already past this week is scheduled for the same day next week.
                        if(calendar.getTimeInMillis()<System.currentTimeMillis()) {
                            calendar.add(Calendar.DAY_OF_YEAR, 7);
                            check = true;
                        }
                    Intent intent = new Intent(getContext(),AlarmReceiver.class);
                    intent.putExtra("myTitle", title);
                    intent.putExtra("nextDayAlarm", calendar.getTimeInMillis());
                    // The request code travels in the extras under pendingIntentId, the value
                    // nextAlert takes as its request code.
                    intent.putExtra("pendingIntentId", (int)calendar.getTimeInMillis());
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(),(int)calendar.getTimeInMillis(), intent, 0);
                    alarmmanager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
                    timeInMillisArrayToReturn[i] = String.valueOf(calendar.getTimeInMillis());
                }
            }
        }else{
            // A time earlier than now moves to tomorrow. The lenient Calendar rolls a date past
            // month end over, so 31 January plus one becomes 1 February.
            if(calendar.getTimeInMillis() < System.currentTimeMillis())
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)+1);

            Intent intent = new Intent(getContext(), AlarmReceiver.class);
            intent.putExtra("myTitle", title);
            intent.putExtra("alarmTime", String.valueOf(calendar.getTimeInMillis()));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), (int)calendar.getTimeInMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmmanager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
            // The one-shot time goes in slot 7. Slots 0 to 6 stay null, and startAlert and
            // cancelAlert skip null slots.
            timeInMillisArrayToReturn[7] = String.valueOf(calendar.getTimeInMillis());
        }

        return timeInMillisArrayToReturn;
    }

    /**
     * Re-registers stored alarms. Repeating rows use slots 0..6 (length - 1 excludes slot 7);
     * others use slot 7. Past times are pushed forward, and the request code and the alarmTime
     * extra are taken from the stored time, so cancelAlert and AlarmReceiver find them.
     */
    public static void startAlert(String[] timeInMillisArrayToApply, String title, int isRepeat, Context context)
    {
        Calendar newCalendar = Calendar.getInstance();
        // A single Intent is reused, and each iteration overwrites its extras before building its
        // PendingIntent.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("myTitle", title);
        AlarmManager alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if(isRepeat==1) {
            for (int i = 0; i < timeInMillisArrayToApply.length - 1; i++) {
                if (timeInMillisArrayToApply[i] != null) {
                    // The stored time serves as both the starting point and the request code, so
                    // the code matches the one startNewAlert used even after the time moves
                    // forward.
                    long requestCode = Long.decode(timeInMillisArrayToApply[i]);
                    newCalendar.setTimeInMillis(requestCode);

                    // Whole weeks are added until the time is in the future, keeping weekday, hour
                    // and minute. A Monday alarm stored weeks ago thus moves to the next Monday
                    // still ahead.
                    while (newCalendar.getTimeInMillis() < System.currentTimeMillis()) {
                        newCalendar.add(Calendar.DAY_OF_YEAR, 7);
                    }
                    intent.putExtra("myTitle", title);
                    intent.putExtra("nextDayAlarm", newCalendar.getTimeInMillis());
                    intent.putExtra("pendingIntentId", (int) requestCode);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmmanager.setExact(AlarmManager.RTC_WAKEUP, newCalendar.getTimeInMillis(), pendingIntent);
                }
            }
        }else{
            if(timeInMillisArrayToApply[7] != null){
                long requestCode = Long.decode(timeInMillisArrayToApply[7]);
                newCalendar.setTimeInMillis(requestCode);

                // One-shot times advance a day at a time until they lie in the future, so a missed
                // alarm fires at the same time on the next day ahead.
                while(newCalendar.getTimeInMillis() < System.currentTimeMillis())
                    newCalendar.set(Calendar.DATE, newCalendar.get(Calendar.DATE)+1);

                // alarmTime carries the stored string, not the advanced time.
                intent.putExtra("alarmTime", timeInMillisArrayToApply[7]);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmmanager.setExact(AlarmManager.RTC_WAKEUP,newCalendar.getTimeInMillis(),pendingIntent);
            }

        }

    }

    /**
     * Schedules the same alarm one week after timeInMillis, under the given request code with
     * FLAG_UPDATE_CURRENT, so it replaces any pending alarm with that code. startNewAlert and
     * startAlert put the cast stored time in pendingIntentId, so cancelAlert, recomputing from the
     * stored time, still matches it. It uses set rather than setExact, so the system may deliver
     * it later than asked.
     */
    public static void nextAlert(String title,long timeInMillis, int pendingIntentId, Context context){
        // Pass on alarm due to repeat mode
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTimeInMillis(timeInMillis);
        myCalendar.add(Calendar.DAY_OF_YEAR, 7);

        Intent myIntent = new Intent(context, AlarmReceiver.class);
        myIntent.putExtra("myTitle", title);
        myIntent.putExtra("nextDayAlarm", myCalendar.getTimeInMillis());
        myIntent.putExtra("pendingIntentId", pendingIntentId);

        AlarmManager alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingIntentId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmmanager.set(AlarmManager.RTC_WAKEUP, myCalendar.getTimeInMillis(), pendingIntent);

    }

    /**
     * Cancels the alarm of each non-null slot of a stored row. The Intent carries no extras
     * because PendingIntent matching ignores extras; what picks out each alarm is its request
     * code, the stored time cast to int as when it was scheduled.
     */
    public static void cancelAlert(String[] timeInMillisArray, Context context){

        Intent intent = new Intent(context,AlarmReceiver.class);

        AlarmManager alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        for(int i=0; i<timeInMillisArray.length;i++){
            if(timeInMillisArray[i]!=null) {
                long requestCode = Long.decode(timeInMillisArray[i]);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmmanager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Writes a new row that is switched on. Slots 0 to 6 go to timeInMillisRepeatDay1 to 7 and
     * slot 7 to timeInMillis, the layout that onItemClick and AlarmOnBoot read back. repeat is
     * stored as 1 or 0.
     */
    private void insertData(String title, String time, String daysString, String[] timeInMillis, boolean repeatSwitch){
        int repeat = repeatSwitch ? 1 : 0;

        values.put("title", title);
        values.put("Time", time);
        values.put("daysToRepeat", daysString);
        values.put("isOn", "1");
        values.put("repeat", repeat);
        values.put("timeInMillisRepeatDay1", timeInMillis[0]);
        values.put("timeInMillisRepeatDay2", timeInMillis[1]);
        values.put("timeInMillisRepeatDay3", timeInMillis[2]);
        values.put("timeInMillisRepeatDay4", timeInMillis[3]);
        values.put("timeInMillisRepeatDay5", timeInMillis[4]);
        values.put("timeInMillisRepeatDay6", timeInMillis[5]);
        values.put("timeInMillisRepeatDay7", timeInMillis[6]);
        values.put("timeInMillis", timeInMillis[7]);

        long id = db.insert("alarm", null, values);
        // insert returns -1 on failure, which is only logged here.
        Log.d("D", "New alert: "+ id);
    }

    /**
     * Same column mapping as insertData. position is the row's _id, not its list position, and
     * isOn is set back to 1.
     */
    private void updateData(final int position, String title, String time, String daysString, String[] timeInMillis, boolean repeatSwitch){

        int repeat = repeatSwitch ? 1 : 0;

        values.put("title", title);
        values.put("Time", time);
        values.put("daysToRepeat", daysString);
        values.put("isOn", "1");
        values.put("repeat", repeat);
        values.put("timeInMillisRepeatDay1", timeInMillis[0]);
        values.put("timeInMillisRepeatDay2", timeInMillis[1]);
        values.put("timeInMillisRepeatDay3", timeInMillis[2]);
        values.put("timeInMillisRepeatDay4", timeInMillis[3]);
        values.put("timeInMillisRepeatDay5", timeInMillis[4]);
        values.put("timeInMillisRepeatDay6", timeInMillis[5]);
        values.put("timeInMillisRepeatDay7", timeInMillis[6]);
        values.put("timeInMillis", timeInMillis[7]);

        db.update("alarm", values, "_id=" + position, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view , int position , long id) {

        hideButtons();
        // The item id is narrowed to int and used as the _id for the lookup, the update and the
        // delete.
        long itemId = parent.getItemIdAtPosition(position);
        int rowId = (int) itemId;

        // Holds the row's stored times as they were when the dialog opened. Save and Delete use
        // them to cancel the alarms scheduled when the row was last saved.
        String[] buttonsCheck = new String[8];

        Cursor c = db.rawQuery("SELECT * FROM alarm WHERE _id = " + rowId, null);
        c.moveToFirst();

        // Column indexes come from the list cursor rather than c. Both queries select every column
        // of the alarm table, so the positions agree.
        final String title = c.getString(cursor.getColumnIndex("title"));
        final String time = c.getString(cursor.getColumnIndex("Time"));
        final int repeat = c.getInt(cursor.getColumnIndex("repeat"));

        buttonsCheck[0] = c.getString(cursor.getColumnIndex("timeInMillisRepeatDay1"));
        buttonsCheck[1] = c.getString(cursor.getColumnIndex("timeInMillisRepeatDay2"));
        buttonsCheck[2] = c.getString(cursor.getColumnIndex("timeInMillisRepeatDay3"));
        buttonsCheck[3] = c.getString(cursor.getColumnIndex("timeInMillisRepeatDay4"));
        buttonsCheck[4] = c.getString(cursor.getColumnIndex("timeInMillisRepeatDay5"));
        buttonsCheck[5] = c.getString(cursor.getColumnIndex("timeInMillisRepeatDay6"));
        buttonsCheck[6] = c.getString(cursor.getColumnIndex("timeInMillisRepeatDay7"));
        buttonsCheck[7] = c.getString(cursor.getColumnIndex("timeInMillis"));
        c.close();

        AlertDialog.Builder myDialog = new AlertDialog.Builder(getContext());
        myDialogView = getActivity().getLayoutInflater().inflate(R.layout.alarm_custom_dialog, null);

        daysLayout = (LinearLayout) myDialogView.findViewById(R.id.days_layout);

        repeatSwitch = (Switch) myDialogView.findViewById(R.id.repeat_switch);
        repeatSwitch.setOnCheckedChangeListener(this);

        buttons = new ToggleButton[7];
        buttons[0] = (ToggleButton) myDialogView.findViewById(R.id.sun);
        buttons[1] = (ToggleButton) myDialogView.findViewById(R.id.mon);
        buttons[2] = (ToggleButton) myDialogView.findViewById(R.id.tue);
        buttons[3] = (ToggleButton) myDialogView.findViewById(R.id.wed);
        buttons[4] = (ToggleButton) myDialogView.findViewById(R.id.thu);
        buttons[5] = (ToggleButton) myDialogView.findViewById(R.id.fri);
        buttons[6] = (ToggleButton) myDialogView.findViewById(R.id.sat);

        final TextView titleTV = (TextView) myDialogView.findViewById(R.id.title);
        final TextView timeTV = (TextView) myDialogView.findViewById(R.id.time);

        titleTV.setText(title);
        timeTV.setText(time);

        // The switch listener is already attached, so checking the switch here also shows the day
        // toggles through onCheckedChanged.
        if(repeat==1){
            repeatSwitch.setChecked(true);
        }

        // A day toggle starts checked when its stored slot is non-null, since startNewAlert fills
        // only the checked days.
        for(int x=0;x< buttons.length;x++){

            if(buttonsCheck[x] != null){
                buttons[x].setChecked(true);
            }

        }

        // Tapping the time reopens a picker seeded from the label, split at the colon. The new
        // time changes only the label until Save.
        timeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {

                    @Override

                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        String newHour, newMinute;
                        newHour = String.valueOf(hourOfDay);
                        newMinute = String.valueOf(minute);
                        if(hourOfDay<10)
                            newHour = "0" + hourOfDay;
                        if(minute <10)
                            newMinute = "0" + minute;

                        timeTV.setText(newHour+":"+newMinute);

                    }

                };

                String[] time = timeTV.getText().toString().split(":");


                TimePickerDialog tp = new TimePickerDialog(v.getContext(), t, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);

                tp.show();
            }
        });

        myDialog.setPositiveButton("Save",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){

                // The label is parsed back into hour and minute, so "07:05" gives 7 and 5.
                String[] time = timeTV.getText().toString().split(":");

                // Alarms are cancelled using the times read when the dialog opened, before the new
                // ones are scheduled. The label gives the time of the new ones, feeds
                // daysToRepeat and the stored Time.
                cancelAlert(buttonsCheck, getContext());
                daysToRepeat(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
                final String[] timeInMillisArray = startNewAlert(title, Integer.parseInt(time[0]), Integer.parseInt(time[1]));
                // updateData rewrites every column, so days unticked in this edit go back to null.
                updateData(rowId, title, timeTV.getText().toString(), daysString, timeInMillisArray, repeatSwitch.isChecked());
                cursor.requery();
                adapter.notifyDataSetChanged();
            }
        });

        myDialog.setNegativeButton("Cancel", null);
        myDialog.setCancelable(false);

        // Delete cancels the row's alarms before removing the row, since afterwards no stored time
        // would remain to rebuild their request codes.
        myDialog.setNeutralButton("Delete", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                cancelAlert(buttonsCheck, getActivity().getApplicationContext());

                db.delete("alarm", "_id=?", new String[]{String.valueOf(rowId)});
                cursor.requery();
                adapter.notifyDataSetChanged();

            }});

        myDialog.setView(myDialogView);
        final AlertDialog dialog = myDialog.create();
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg) {
                // The neutral button is recolored in onShow, once the dialog has built its
                // buttons.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#125688"));
            }
        });
        dialog.show();

    }


    /**
     * Does nothing until onCreateView has run, as the list was never shown in this process.
     */
    public static void refresh(){
        if (cursor != null) {
            cursor.requery();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The next onCreateView opens its own database and cursor, so these close with this view.
     * Until then refresh() finds the cursor closed, and its requery does nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cursor.close();
        db.close();
    }
}
