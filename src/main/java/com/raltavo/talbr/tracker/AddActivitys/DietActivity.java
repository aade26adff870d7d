/*
 * Lets the user create, edit or delete one row of the diet table, which holds a date, time, note
 * and protein, carbs and fats amounts. onCreate reads the POSITION extra: 0 means a new record
 * prefilled with the current date and time, and any other value is a row _id that setData loads.
 * The same value picks the menu in onCreateOptionsMenu and so which of insertData, update or
 * delete can run. As the amounts are typed, onTextChanged turns each into calories and
 * totalCalories sums them. A chained date-then-time picker edits the date and time labels and
 * keeps dateToSort, the millisecond sort key stored with the row.
 */
package com.raltavo.talbr.tracker.AddActivitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltavo.talbr.tracker.AlarmService;
import com.raltavo.talbr.tracker.DbHelper;
import com.raltavo.talbr.tracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DietActivity extends AppCompatActivity implements TextView.OnEditorActionListener, TextWatcher, View.OnClickListener{

    /**
     * Column values for the next insert or update, built from the on-screen fields just before the
     * write.
     */
    private ContentValues values;
    /**
     * One database handle shared by every handler here; setData replaces it and onDestroy closes
     * it.
     */
    private SQLiteDatabase db;
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private TextView dateTV, timeTV, noteTV, proteinTextView, carbsTextView, fatsTextView, totalTextView;
    private EditText proteinEditText, carbsEditText, fatsEditText;
    /**
     * Row _id of the record being edited, or 0 for a new record; used in the select, update and
     * delete.
     */
    private int position;
    /**
     * Milliseconds of the chosen date and time, stored in DateToSort so rows can be ordered. When
     * an existing row is edited it stays 0 until the user picks a date, which update relies on.
     */
    private long dateToSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet);
        setTitle("New record");
        // stopService on a service that is not running does nothing, so this is harmless on every
        // entry.
        stopService(new Intent(this, AlarmService.class));
        dateTV = (TextView) findViewById(R.id.date_text_view);
        timeTV = (TextView) findViewById(R.id.time_text_view);
        noteTV = (TextView) findViewById(R.id.note_text_view);
        proteinTextView = (TextView) findViewById(R.id.protein_text_view);
        carbsTextView = (TextView) findViewById(R.id.carbs_text_view);
        fatsTextView = (TextView) findViewById(R.id.fats_text_view);
        totalTextView = (TextView) findViewById(R.id.total_text_view);
        proteinEditText = (EditText) findViewById(R.id.protein_edit_text);
        carbsEditText = (EditText) findViewById(R.id.carbs_edit_text);
        fatsEditText = (EditText) findViewById(R.id.fats_edit_text);
        // One watcher serves all three fields; onTextChanged tells them apart by which Editable it
        // receives.
        proteinEditText.addTextChangedListener(this);
        carbsEditText.addTextChangedListener(this);
        fatsEditText.addTextChangedListener(this);
        DbHelper dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();
        calendar = Calendar.getInstance();
        values= new ContentValues();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getIntExtra returns the default 0 when no extra is sent, so a missing extra also means a
        // new record.
        position = getIntent().getIntExtra("POSITION", 0);
        if (position != 0) {
            // Filling the EditTexts here fires onTextChanged, so the calorie labels and total
            // appear for the loaded row.
            setData(position);
        } else {
            //Create date on screen
            makeDate();
            //Create time on screen
            makeTime();
            noteTV = (TextView) findViewById(R.id.note_text_view);
        }
        findViewById(R.id.note_layout).setOnClickListener(this);
        findViewById(R.id.date_layout).setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reference comparison works because the watcher is handed the field's own Editable
        // object.
        if(s == proteinEditText.getText()) {
            String temp = proteinEditText.getText().toString();
            if (!temp.isEmpty()) {
                // Protein counts 4 calories per unit: typing 25 shows 100; clearing the field
                // blanks the label.
                int temp2 = Integer.parseInt(temp) * 4;
                proteinTextView.setText(String.valueOf(temp2));
            } else {
                proteinTextView.setText("");
            }
        }
        else if (s == carbsEditText.getText()) {
            String temp = carbsEditText.getText().toString();
            if (!temp.isEmpty()) {
                // Carbs also use 4: typing 50 shows 200.
                int temp2 = Integer.parseInt(temp) * 4;
                carbsTextView.setText(String.valueOf(temp2));
            } else {
                carbsTextView.setText("");
            }
        }
        else if (s == fatsEditText.getText()) {
            String temp = fatsEditText.getText().toString();
            if (!temp.isEmpty()) {
                // Fats use 9: typing 10 shows 90.
                int temp2 = Integer.parseInt(temp) * 9;
                fatsTextView.setText(String.valueOf(temp2));
            } else {
                fatsTextView.setText("");
            }
        }
        // Runs after any of the three fields changes, so the total always reflects all three
        // labels.
        totalCalories();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the default handling of the editor action in place.
        return false;
    }

    /**
     * Reads the three calorie labels, treating an empty one as 0, and sums them: 100 + 200 + 90
     * shows 390. A sum of 0 blanks the total label rather than showing 0.
     */
    private void totalCalories() {
        int tempProtein = 0, tempCarbs = 0, tempFats = 0;
        if (!proteinTextView.getText().toString().isEmpty()) {
            tempProtein = Integer.parseInt(proteinTextView.getText().toString());
        }
        if (!carbsTextView.getText().toString().isEmpty()) {
            tempCarbs = Integer.parseInt(carbsTextView.getText().toString());
        }
        if (!fatsTextView.getText().toString().isEmpty()) {
            tempFats = Integer.parseInt(fatsTextView.getText().toString());
        }
        int tempTotal = tempProtein + tempCarbs + tempFats;
        if (tempTotal == 0) {
            totalTextView.setText("");
        }
        else {
            totalTextView.setText(tempTotal + "");
        }
    }

    /**
     * Copies the row whose _id equals position into the views, reading columns by name so their
     * order in the table does not matter.
     */
    private void setData(int position) {
        // The database opened in onCreate is replaced by this one.
        db.close();
        DbHelper dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery
                ("SELECT * FROM diet WHERE _id = " + position, null);
        cursor.moveToFirst();
        int iDate = cursor.getColumnIndex("Date");
        int iTime = cursor.getColumnIndex("Time");
        int iNote = cursor.getColumnIndex("Note");
        int iProtein = cursor.getColumnIndex("protein");
        int iCarbs = cursor.getColumnIndex("carbs");
        int iFats = cursor.getColumnIndex("fats");
        dateTV.setText(cursor.getString(iDate));
        timeTV.setText(cursor.getString(iTime));
        noteTV.setText(cursor.getString(iNote));
        proteinEditText.setText(cursor.getString(iProtein));
        carbsEditText.setText(cursor.getString(iCarbs));
        fatsEditText.setText(cursor.getString(iFats));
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
                // Up navigation leaves without saving anything.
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

    /**
     * Writes every field plus dateToSort as a new row, reports RESULT_OK to the caller and closes.
     * Amounts are stored as the typed text.
     */
    private void insertData() {
        values.put("Date",dateTV.getText().toString());
        values.put("DateToSort",dateToSort);
        values.put("Time",timeTV.getText().toString());
        values.put("Note",noteTV.getText().toString());
        values.put("protein",proteinEditText.getText().toString());
        values.put("carbs",carbsEditText.getText().toString());
        values.put("fats",fatsEditText.getText().toString());
        db.insert("diet",null,values);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void update() {
        values.put("Date",dateTV.getText().toString());
        // dateToSort is 0 only when no date was picked while editing, so the stored DateToSort is
        // then left as it was.
        if (dateToSort != 0) {
            values.put("DateToSort", dateToSort);
        }
        values.put("Time",timeTV.getText().toString());
        values.put("Note",noteTV.getText().toString());
        values.put("protein",proteinEditText.getText().toString());
        values.put("carbs",carbsEditText.getText().toString());
        values.put("fats",fatsEditText.getText().toString());
        // Only the row with this _id changes.
        db.update("diet",values,
                "_id=" + position, null);
        finish();
    }

    private void delete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete");
        alert.setMessage("Are you sure you want to delete ?");
        // The row is removed only on Yes; No just closes the dialog, and setCancelable(false)
        // stops Back or an outside tap from dismissing it.
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                db.delete("diet","_id=?",
                        new String[]{String.valueOf(position)});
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
     * Opens a date picker seeded from the dd/MM/yyyy label; picking a date opens a time picker
     * seeded from the HH:mm label. Both listeners are rebuilt on each call, and timeSetListener is
     * assigned before the date dialog can fire, so onDateSet always has it.
     */
    private void myDate() {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based: month 2 with day 5 becomes "03" and "05", giving
                // 05/03 followed by the year.
                String newMonth = String.valueOf(month + 1);
                String newDay = String.valueOf(dayOfMonth);
                if(month + 1 < 10) {
                    newMonth = "0" + newMonth;
                }
                if (dayOfMonth < 10) {
                    newDay= "0" + newDay;
                }
                String date = newDay + "/" + newMonth + "/" + year;
                dateTV.setText(date);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Only the date fields change here. The time picked next is set in onTimeSet.
                dateToSort = calendar.getTimeInMillis();
                //Here after date is picked time is picked
                String [] time = timeTV.getText().toString().split(":");
                int hours = Integer.parseInt(time[0]);
                int minutes = Integer.parseInt(time[1]);
                TimePickerDialog timeDialog = new TimePickerDialog
                        (DietActivity.this, timeSetListener, hours, minutes, true);
                timeDialog.show();
            }
        };
        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String newHour = String.valueOf(hourOfDay);
                String newMinute = String.valueOf(minute);
                // Pads to two digits, so 7 and 5 show as 07:05.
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
        // The label is day/month/year, so index 0 is the day; the month is made 0-based again for
        // the picker.
        String[] date = dateTV.getText().toString().split("/");
        int day = Integer.parseInt(date[0]);
        int month = Integer.parseInt(date[1]) - 1;
        int year = Integer.parseInt(date[2]);
        DatePickerDialog dialog = new DatePickerDialog
                (this, dateSetListener, year , month, day);
        // Dates after now cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Edits the note in a one-line dialog capped at 80 characters. The trimmed text goes only into
     * the label; it reaches the table when the record is saved.
     */
    private void myNote() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Note");
        final EditText input = new EditText(this);
        input.setGravity(Gravity.LEFT);
        input.setSingleLine();
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80) });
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
     * Shows today's date and sets dateToSort to now. Each set call writes back the calendar's own
     * value, so calendar keeps the current date and time it got from getInstance.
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
     * Sets only the label; calendar and dateToSort already hold the current time from makeDate.
     */
    private void makeTime() {
        timeTV = (TextView) findViewById(R.id.time_text_view);
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
        String time = simpleTimeFormat.format(new Date());
        timeTV.setText(time);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle that every handler used.
        db.close();
    }
}
