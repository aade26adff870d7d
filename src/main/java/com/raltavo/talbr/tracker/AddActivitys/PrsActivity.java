/*
 * Lets the user create, edit or delete one row of the prs table: a date, time, note, an exercise
 * chosen from a five-item spinner, a weight and a rep count. onCreate reads the POSITION extra: 0
 * means a new record prefilled with the current date and time, and any other value is a row _id
 * that setData loads. That value also picks the menu and so which of insertData, update or delete
 * runs. A chained date-then-time picker keeps the labels and dateToSort, the millisecond sort key
 * stored with the row, in step. The unit label comes from a saved setting, and one SQLiteDatabase
 * is shared by every handler until onDestroy closes it.
 */
package com.raltavo.talbr.tracker.AddActivitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltavo.talbr.tracker.AlarmService;
import com.raltavo.talbr.tracker.DbHelper;
import com.raltavo.talbr.tracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrsActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private ContentValues values;
    private SQLiteDatabase db;
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    /**
     * unit shows the weight unit from settings; weight and reps are the only fields checked before
     * insert.
     */
    private TextView dateTV, timeTV, noteTV, unit;
    private EditText weight, reps;
    /**
     * Made visible once a spinner item is selected or an existing row is loaded.
     */
    private LinearLayout layout;
    /**
     * Row _id of the record being edited, or 0 for a new record.
     */
    private int position;
    private Spinner spinner;
    /**
     * Sort key in milliseconds; stays 0 when editing until a new date is picked, which update
     * relies on.
     */
    private long dateToSort;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("New pr");
        setContentView(R.layout.activity_prs);
        stopService(new Intent(this, AlarmService.class));
        DbHelper dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();
        calendar = Calendar.getInstance();
        values = new ContentValues();
        dateTV = (TextView) findViewById(R.id.date_text_view);
        timeTV = (TextView) findViewById(R.id.time_text_view);
        noteTV = (TextView) findViewById(R.id.note_text_view);
        unit = (TextView) findViewById(R.id.unit);
        weight = (EditText) findViewById(R.id.weight_edit_text);
        reps = (EditText) findViewById(R.id.reps_edit_text);
        layout = (LinearLayout) findViewById(R.id.layout);
        spinner = (Spinner) findViewById(R.id.spinner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra gives the default 0, which means a new record.
        position = getIntent().getIntExtra("POSITION", 0);
        // Order matters: the selected index is stored as exercisevalue and restored with
        // setSelection, so reordering would change what stored rows show.
        String[] parameters = {"Squat", "Bench", "Deadlift", "OH press", "Row"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, parameters);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        if (position != 0) {
            setData(position);
            // Shown at once for an existing row so the loaded weight and reps are visible.
            layout.setVisibility(View.VISIBLE);
        } else {
            //Create date on screen
            makeDate();
            //Create time on screen
            makeTime();
            noteTV = (TextView) findViewById(R.id.note_text_view);
        }
        SharedPreferences settings = getSharedPreferences("filename", Context.MODE_PRIVATE);
        String weightStr = settings.getString("weight", "");
        // "1" shows kg and "2" shows lb; any other value, including the empty default, leaves the
        // label as the layout set it.
        switch (weightStr) {
            case "1":
                unit.setText("kg");
                break;
            case "2":
                unit.setText("lb");
                break;
        }
        findViewById(R.id.note_layout).setOnClickListener(this);
        findViewById(R.id.date_layout).setOnClickListener(this);
    }

    /**
     * Copies the row whose _id equals position into the views, reading columns by name.
     */
    private void setData(int position) {
        // The database opened in onCreate is replaced by this one.
        db.close();
        DbHelper dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery
                ("SELECT * FROM prs WHERE _id = " + position, null);
        cursor.moveToFirst();
        int iDate = cursor.getColumnIndex("Date");
        int iTime = cursor.getColumnIndex("Time");
        int iNote = cursor.getColumnIndex("Note");
        int iExercise = cursor.getColumnIndex("exercisevalue");
        int iWeight = cursor.getColumnIndex("weight");
        int iReps = cursor.getColumnIndex("reps");
        dateTV.setText(cursor.getString(iDate));
        timeTV.setText(cursor.getString(iTime));
        noteTV.setText(cursor.getString(iNote));
        // Restores the spinner from the index saved in exercisevalue.
        spinner.setSelection(cursor.getInt(iExercise));
        weight.setText(cursor.getString(iWeight));
        reps.setText(cursor.getString(iReps));
        cursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An existing row gets the update-and-delete menu; a new record gets the plain save menu.
        if (position != 0) {
            getMenuInflater().inflate(R.menu.update_and_delete, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.main_menu_save_button:
                insertData();
                break;
            case R.id.update_and_delete_menu_delete_button:
                delete();
                break;
            case R.id.update_and_delete_menu_save_button:
                update();
                break;
        }
        return true;
    }

    private void insertData() {
        // Checks weight first, then reps, so at most one error shows per tap and nothing is saved
        // until both are filled.
        if (weight.getText().toString().isEmpty()) {
            weight.setError("Can't be empty");
        } else if (reps.getText().toString().isEmpty()) {
            reps.setError("Can't be empty");
        } else {
            values.put("Date", dateTV.getText().toString());
            values.put("DateToSort", dateToSort);
            values.put("Time", timeTV.getText().toString());
            values.put("Note", noteTV.getText().toString());
            // Stores the exercise name and its index; with an ArrayAdapter the item id is the
            // position, so "Bench" is stored as 1.
            values.put("exercise", spinner.getSelectedItem().toString());
            values.put("exercisevalue", spinner.getSelectedItemId());
            values.put("weight", weight.getText().toString());
            values.put("reps", reps.getText().toString());
            db.insert("prs", null, values);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void update() {
        values.put("Date", dateTV.getText().toString());
        // A 0 here means no date was picked while editing, so the stored DateToSort is kept.
        if (dateToSort != 0) {
            values.put("DateToSort", dateToSort);
        }
        values.put("Time", timeTV.getText().toString());
        values.put("Note", noteTV.getText().toString());
        values.put("exercise", spinner.getSelectedItem().toString());
        values.put("exercisevalue", spinner.getSelectedItemId());
        values.put("weight", weight.getText().toString());
        values.put("reps", reps.getText().toString());
        // Only the row with this _id changes; RESULT_OK then tells the caller a row was changed.
        db.update("prs", values,
                "_id=" + position, null);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void delete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete");
        alert.setMessage("Are you sure you want to delete ?");
        // The row is removed only on Yes; the dialog cannot be dismissed with Back or an outside
        // tap.
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                db.delete("prs", "_id=?",
                        new String[]{String.valueOf(position)});
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        alert.setNeutralButton("No", null);
        alert.setCancelable(false);
        alert.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_layout:
                myDate();
                break;
            case R.id.note_layout:
                myNote();
                break;
        }
    }

    /**
     * Opens a date picker seeded from the dd/MM/yyyy label, then a time picker seeded from the
     * HH:mm label. Each step updates its label, calendar and dateToSort; timeSetListener is set
     * before the date dialog can fire.
     */
    private void myDate() {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Months arrive 0-based: month 11 and day 9 give "12" and "09".
                String newMonth = String.valueOf(month + 1);
                String newDay = String.valueOf(dayOfMonth);
                if (month + 1 < 10) {
                    newMonth = "0" + newMonth;
                }
                if (dayOfMonth < 10) {
                    newDay = "0" + newDay;
                }
                String date = newDay + "/" + newMonth + "/" + year;
                dateTV.setText(date);
                // Writes the picked date fields into calendar; the hour and minute it already
                // holds stay until onTimeSet replaces them.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Only the date fields change here. The time picked next is set in onTimeSet.
                dateToSort = calendar.getTimeInMillis();
                //Here after date is picked time is picked
                String[] time = timeTV.getText().toString().split(":");
                // Parses the HH:mm label to seed the time picker.
                int hours = Integer.parseInt(time[0]);
                int minutes = Integer.parseInt(time[1]);
                TimePickerDialog timeDialog = new TimePickerDialog
                        (PrsActivity.this, timeSetListener, hours, minutes, true);
                timeDialog.show();
            }
        };
        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String newHour = String.valueOf(hourOfDay);
                String newMinute = String.valueOf(minute);
                // Pads to two digits, so 9 and 0 show as 09:00.
                if (hourOfDay < 10)
                    newHour = "0" + hourOfDay;
                if (minute < 10)
                    newMinute = "0" + minute;
                String time = newHour + ":" + newMinute;
                timeTV.setText(time);
                // The picked time joins the picked date in the sort key.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                dateToSort = calendar.getTimeInMillis();
            }
        };
        //Takes date make strings of day month and year to fill date picker initial
        String[] date = dateTV.getText().toString().split("/");
        int day = Integer.parseInt(date[0]);
        // The picker wants a 0-based month, so 03 becomes 2.
        int month = Integer.parseInt(date[1]) - 1;
        int year = Integer.parseInt(date[2]);
        DatePickerDialog dialog = new DatePickerDialog
                (this, dateSetListener, year, month, day);
        // Dates after now cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
    /**
     * Edits the note in a one-line dialog capped at 80 characters; the trimmed text is saved only
     * to the label until the record is saved.
     */
    private void myNote() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Note");
        final EditText input = new EditText(this);
        input.setGravity(Gravity.LEFT);
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        input.setText(noteTV.getText().toString().trim());
        alert.setView(input);
        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                noteTV.setText(input.getText().toString().trim());
            }
        });
        alert.setNegativeButton("Cancel", null);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Shows today's date and sets dateToSort to now; the set calls write back the calendar's own
     * values, so its current date and time stay.
     */
    private void makeDate() {
        dateTV = (TextView) findViewById(R.id.date_text_view);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String date = simpleDateFormat.format(new Date());
        dateTV.setText(date);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        dateToSort = calendar.getTimeInMillis();
    }

    /**
     * Sets only the label; the time is already in calendar and dateToSort from makeDate.
     */
    private void makeTime() {
        timeTV = (TextView) findViewById(R.id.time_text_view);
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
        String time = simpleTimeFormat.format(new Date());
        timeTV.setText(time);
    }

    /**
     * Spinner reports a first selection after its adapter is set as well as on user choices. Each
     * time, the text of the shown item gets a fixed color and layout is revealed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#EC407A"));
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared handle when the screen goes away.
        db.close();
    }
}
