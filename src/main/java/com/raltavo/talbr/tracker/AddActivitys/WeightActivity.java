/*
 * Provides the screen for adding a weight entry or editing one, chosen by the "POSITION" intent
 * extra. Zero starts a new entry with the current date and time, and shows the newest stored
 * weight as a hint. Any other value loads the weight row with that _id. Tapping the date opens a
 * date picker that leads into a time picker, and both update the shared calendar and dateToSort,
 * the sort key. The menu chosen in onCreateOptionsMenu sends saves to Data, or updates and deletes
 * to the database opened in onCreate and closed in onDestroy.
 */
package com.raltavo.talbr.tracker.AddActivitys;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltavo.talbr.tracker.AlarmService;
import com.raltavo.talbr.tracker.Data;
import com.raltavo.talbr.tracker.DbHelper;
import com.raltavo.talbr.tracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeightActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Epoch milliseconds written to the DateToSort column. makeDate sets it for a new entry and
     * the picker callbacks set it after a pick; when editing it stays 0 until a date is picked.
     */
    private long dateToSort;
    private EditText weight;
    private TextView dateTV, timeTV, noteTV, unit;
    /**
     * The _id of the row being edited, or 0 for a new entry. It decides the menu, whether fields
     * are loaded or defaulted, and which row update and delete touch.
     */
    private int position;
    private SQLiteDatabase db;
    /**
     * Reused by update to hold the column values written to the row.
     */
    private ContentValues values;
    /**
     * Starts at the current moment and is shared by both picker callbacks, so a picked time lands
     * on the picked date.
     */
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TimePickerDialog.OnTimeSetListener timeSetListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("New weight");
        setContentView(R.layout.activity_weight);

        stopService(new Intent(this, AlarmService.class));

        DbHelper dbh = new DbHelper(this);
        db = dbh.getWritableDatabase();

        unit = (TextView) findViewById(R.id.unit);

        calendar = Calendar.getInstance();
        values = new ContentValues();

        dateTV = (TextView) findViewById(R.id.date_text_view);
        timeTV = (TextView) findViewById(R.id.time_text_view);
        noteTV = (TextView) findViewById(R.id.note_text_view);
        weight = (EditText) findViewById(R.id.weight_edit_text);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra gives 0, so a plain launch is treated as a new entry.
        position = getIntent().getIntExtra("POSITION", 0);
        if (position != 0) {
            setData(position);
        } else {
            makeDate();
            makeTime();
            makeHint();
        }

        SharedPreferences sp = getSharedPreferences("filename", Context.MODE_PRIVATE);
        String choice = sp.getString("weight", "");

        // "1" shows kg and "2" shows lb; any other value, including the default "", leaves the
        // layout's unit text.
        switch (choice) {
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

    private void makeHint() {
        // Newest row first by DateToSort. An empty table gives count 0, so no hint is set.
        Cursor cursor = db.rawQuery("SELECT * FROM weight ORDER BY DateToSort DESC", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            int iWeight = cursor.getColumnIndex("Weigth");
            weight.setHint(cursor.getString(iWeight));
        }
        cursor.close();
    }

    private void setData(int position) {
        // Reads the first row of the result. dateToSort is not loaded here, which is why update
        // checks it for 0.
        Cursor cursor = db.rawQuery("SELECT * FROM weight WHERE _id = " + position, null);
        cursor.moveToFirst();

        int iDate = cursor.getColumnIndex("Date");
        int iTime = cursor.getColumnIndex("Time");
        int iNote = cursor.getColumnIndex("Note");
        int iWeight = cursor.getColumnIndex("Weigth");

        String dateValue = cursor.getString(iDate);
        String timeValue = cursor.getString(iTime);
        String noteValue = cursor.getString(iNote);
        String weightValue = cursor.getString(iWeight);
        cursor.close();

        dateTV.setText(dateValue);
        timeTV.setText(timeValue);
        noteTV.setText(noteValue);
        weight.setText(weightValue);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Editing gets the update and delete menu; a new entry gets the plain save menu.
        if (position != 0) {
            getMenuInflater().inflate(R.menu.update_and_delete, menu);
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, handled or not, returns true.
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
        // An empty weight stops the save and marks the field; note, date and time are passed as
        // they stand.
        if (weight.getText().toString().isEmpty()) {
            weight.setError("Can't be empty");
        }else {
            new Data(this).insertData(dateTV.getText().toString(), dateToSort, timeTV.getText().toString(),
                    noteTV.getText().toString(), weight.getText().toString());
            // Tells the caller a row was added before the screen closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void update() {
        values.put("Date", dateTV.getText().toString());
        // When no date was picked while editing, dateToSort is 0 and the stored DateToSort is
        // kept.
        if (dateToSort != 0) {
            values.put("DateToSort", dateToSort);
        }
        values.put("Time", timeTV.getText().toString());
        values.put("Note", noteTV.getText().toString());
        values.put("Weigth", weight.getText().toString());
        db.update("weight", values, "_id=" + position, null);
        // The caller gets RESULT_OK plus the "Fragment" extra set to "weight".
        setResult(RESULT_OK, new Intent().putExtra("Fragment", "weight"));
        finish();
    }

    private void delete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete");
        alert.setMessage("Are you sure you want to delete ?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is removed only when Yes is pressed; No just closes the dialog.
                db.delete("weight", "_id=?", new String[]{String.valueOf(position)});
                finish();
            }
        });
        alert.setNeutralButton("No", null);
        // With cancel off, only the buttons close the dialog.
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

    private void myDate() {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months count from 0, so index 2 is shown as "03"; the calendar takes
                // month - 1 again below.
                month = month + 1;
                String Month = String.valueOf(month);
                String Day = String.valueOf(dayOfMonth);
                if (month < 10) {
                    Month = "0" + month;
                }
                if (dayOfMonth < 10) {
                    Day = "0" + dayOfMonth;
                }
                // Padded to dd/MM/yyyy, the same shape myDate splits on "/". For example, day 5
                // with picker month 2 gives "05/03/" followed by the year.
                String date = Day + "/" + Month + "/" + year;
                dateTV.setText(date);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Only year, month and day are set here. The time picked next is set in
                // onTimeSet, and the Time text is stored separately.
                dateToSort = calendar.getTimeInMillis();
                String time = timeTV.getText().toString();
                // Seeds the time picker from the "HH:mm" text, so the dialog opens on the time
                // shown. The picker runs in 24-hour mode.
                String[] parts = time.split(":");
                int myHour = Integer.parseInt(parts[0]);
                int myMin = Integer.parseInt(parts[1]);
                final TimePickerDialog timeDialog = new TimePickerDialog(WeightActivity.this, timeSetListener, myHour, myMin, true);
                timeDialog.show();
            }
        };

        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour = String.valueOf(hourOfDay);
                String min = String.valueOf(minute);
                // Zero padding keeps "HH:mm", so hour 9 and minute 5 become "09:05".
                if (hourOfDay < 10) {
                    hour = "0" + hourOfDay;
                }
                if (minute < 10) {
                    min = "0" + minute;
                }
                String time = hour + ":" + min;
                timeTV.setText(time);
                // The picked time joins the picked date in the sort key.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                dateToSort = calendar.getTimeInMillis();
            }
        };
        // Seeds the date picker from the shown dd/MM/yyyy text. That text is written by makeDate,
        // by onDateSet, or comes from the stored row.
        String date = dateTV.getText().toString();
        String[] parts = date.split("/");
        int myDay = Integer.parseInt(parts[0]);
        int myMonth = Integer.parseInt(parts[1]) -1;
        int myYear = Integer.parseInt(parts[2]);
        DatePickerDialog d = new DatePickerDialog(WeightActivity.this, dateSetListener, myYear, myMonth, myDay);
        // The upper limit of the current moment stops future dates from being picked.
        d.getDatePicker().setMaxDate(System.currentTimeMillis());
        d.show();
    }

    /**
     * Edits the note in a single-line field capped at 80 characters. The text is trimmed when
     * shown and when saved, and Cancel leaves the note as it was.
     */
    private void myNote() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Note");
        final EditText input = new EditText(this);
        input.setGravity(Gravity.LEFT);
        input.setSingleLine(true);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(80);
        input.setFilters(FilterArray);
        input.setText(noteTV.getText().toString().trim());
        alert.setView(input);
        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                noteTV.setText(input.getText().toString().trim());
            }
        });
        alert.setNegativeButton("Cancel", null);
        alert.setCancelable(false);
        alert.show();
    }

    private void makeDate() {
        dateTV = (TextView) findViewById(R.id.date_text_view);
        // This pattern matches the split on "/" in myDate.
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String date = outputDateFormat.format(new Date());
        dateTV.setText(date);
        // The calendar already holds the current moment, so these sets keep its values. dateToSort
        // therefore becomes now, time of day included.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        dateToSort = calendar.getTimeInMillis();
    }

    private void makeTime() {
        timeTV = (TextView) findViewById(R.id.time_text_view);
        // 24-hour "HH:mm", the shape myDate splits on ":".
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("HH:mm");
        String time = outputTimeFormat.format(new Date());
        timeTV.setText(time);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }
}
