package com.raltavo.talbr.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Defining all the conversion factors
     */
    final private double LB = 2.2;
    final private double KG = 0.45359237;
    final private double FT = 0.0328084;
    final private double CM = 2.54;

    /**
     * This part for using the Radio Buttons. r1 = Radio button number1 in the xml...
     */
    private RadioButton r1, r2, r3, r4, r5, r6, r7;

    /**
     * Creating a RadioGroup for every group in the xml.
     */
    private RadioGroup weightRadio, lengthRadio, tagRadio;

    /**
     * Using SQLiteDatabase and ContentValues for modifications to the SQLITE data base
     * In the activity
     */
    private SQLiteDatabase db;
    private ContentValues values;

    /**
     * Using ArrayList for each type, and the _id of the row each value was read from
     */
    private ArrayList<String> weightArray;
    private ArrayList<String> lengthArray;
    private ArrayList<String> rowIds;

    /**
     * Defining the columns indexes and the number of weight values read
     */
    private int weight;
    private int pr;
    private int counter;

    /**
     * Defining some xml elements
     */
    private LinearLayout choseRingtone;
    private Switch ringtoneSwitch;
    private TextView ringtoneTV;

    protected static final String SHARED_PREFS_TAG = "tag";
    protected static final String SHARED_PREFS_WEIGHT = "weight";
    protected static final String SHARED_PREFS_LENGTH = "length";
    protected static final String SHARED_PREFS_RINGTONE = "ringtone";
    protected static final String SHARED_PREFS_RINGTONE_URI = "ringtoneUri";
    protected static final String SHARED_PREFS_RINGTONE_NAME = "ringtoneName";


    /**
     * String for the chosen ringtone
     */


    private String chosenRingtone;

    /**
     * Using SharedPreferences and editor for saving users settings after they exit the app
     */
    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");

        /**
         * Initializing the SQLITE data base
         */
        DbHelper dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();

        values = new ContentValues();

        /**
         * Initializing the radio buttons and the xml elements using xml file id
         */
        r1 = (RadioButton) findViewById(R.id.radio1);
        r2 = (RadioButton) findViewById(R.id.radio2);
        r3 = (RadioButton) findViewById(R.id.radio3);
        r4 = (RadioButton) findViewById(R.id.radio4);
        r5 = (RadioButton) findViewById(R.id.radio5);
        r6 = (RadioButton) findViewById(R.id.radio6);
        r7 = (RadioButton) findViewById(R.id.radio7);

        ringtoneSwitch = (Switch) findViewById(R.id.ringtone_switch);
        choseRingtone = (LinearLayout) findViewById(R.id.chose_ringtone);
        ringtoneTV = (TextView) findViewById(R.id.ringtone_text_view);

        // The "filename" store must be opened under the same name wherever these keys are read.
        settings = getSharedPreferences("filename", Context.MODE_PRIVATE);
        editor = settings.edit();
        // Ringtone state is stored as the string "1" or "0". When the key is missing, the switch
        // stays off.
        if (settings.getString(SHARED_PREFS_RINGTONE, "0").equals("1")) {
            ringtoneSwitch.setChecked(true);
            choseRingtone.setVisibility(View.VISIBLE);
            ringtoneTV.setText(settings.getString(SHARED_PREFS_RINGTONE_NAME, null));
        }


        // When nothing is saved yet, radio1, radio3 and radio5 are checked by default.
        switch (settings.getString(SHARED_PREFS_WEIGHT,"1")) {
            case "1":
                r1.setChecked(true);
                break;
            case "2":
                r2.setChecked(true);
                break;
        }

        switch (settings.getString(SHARED_PREFS_LENGTH, "3")) {
            case "3":
                r3.setChecked(true);
                break;

            case "4":
                r4.setChecked(true);
                break;
        }
        switch (settings.getString(SHARED_PREFS_TAG, "5")){
            case "5":
                r5.setChecked(true);
                break;
            case "6":
                r6.setChecked(true);
                break;
            case "7":
                r7.setChecked(true);
                break;
        }
        /**
         * Initializing the RadioGroups and the builds using xml file id
         */
        weightRadio = (RadioGroup) findViewById(R.id.weight_radio);
        lengthRadio = (RadioGroup) findViewById(R.id.length_radio);
        tagRadio = (RadioGroup) findViewById(R.id.tag_radio);

        /**
         * I used setOnCheckedChangeListener in order to know which radio button selected
         * this is because I need to change all the modification to the data using database methods
         * All is implemented below in onCheckedChanged method.
         */
        weightRadio.setOnCheckedChangeListener(this);
        lengthRadio.setOnCheckedChangeListener(this);
        tagRadio.setOnCheckedChangeListener(this);
        ringtoneSwitch.setOnCheckedChangeListener(this);
        choseRingtone.setOnClickListener(this);
        /**
         * Setting the back ActionBar button.
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every menu item is reported as handled, not only Up.
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each weight or length choice rewrites every stored value in the new unit. This happens
        // even if the stored data is already in that unit.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.radio1:
                // radio1 divides by LB, so preference "1" means the data was converted with
                // LbToKg. For example, 220 / 2.2 = 100.0.
                updateWeight(LbToKg(getWeightData()));
                editor.putString(SHARED_PREFS_WEIGHT, "1");
                // commit() writes synchronously before the next choice is handled.
                editor.commit();
                break;
            case R.id.radio2:
                // For example, 100 * 2.2 = 220.0. The arguments are evaluated first, so
                // getWeightData sets counter before updateWeight reads it.
                updateWeight(kgToLb(getWeightData()));
                editor.putString(SHARED_PREFS_WEIGHT, "2");
                editor.commit();
                break;
            case R.id.radio3:
                // inchToCm turns inches into centimetres. For example, 10 * 2.54 = 25.4.
                updateLength(inchToCm(getLengthData()));
                editor.putString(SHARED_PREFS_LENGTH, "3");
                editor.commit();
                break;
            case R.id.radio4:
                updateLength(cmToInch(getLengthData()));
                editor.putString(SHARED_PREFS_LENGTH, "4");
                editor.commit();
                break;
            case R.id.radio5:
                editor.putString(SHARED_PREFS_TAG, "5");
                editor.commit();
                break;
            case R.id.radio6:
                editor.putString(SHARED_PREFS_TAG, "6");
                editor.commit();
                break;
            case R.id.radio7:
                editor.putString(SHARED_PREFS_TAG, "7");
                editor.commit();
                break;
        }
    }


    /**
     * Getting the weight data from SQLITE and adding all that I got to an ArrayList
     * @return all the weight data I have, the current weight data as well as prs.
     */
    private ArrayList<String> getWeightData() {
        weightArray = new ArrayList<String>();
        rowIds = new ArrayList<String>();

        Cursor weightCursor = db.rawQuery("SELECT * FROM weight", null);
        weight = weightCursor.getColumnIndex("Weigth");
        for(weightCursor.moveToFirst(); !weightCursor.isAfterLast(); weightCursor.moveToNext()){
            // Empty values are left out of the list, so they are never converted or written back.
            if(!weightCursor.getString(weight).isEmpty()) {
            weightArray.add(weightCursor.getString(weight));
            rowIds.add(weightCursor.getString(weightCursor.getColumnIndex("_id")));
            }
        }
        // counter counts the weight values read. updateWeight uses it to split the list between
        // the weight and prs tables.
        counter = weightArray.size();
        weightCursor.close();

        Cursor prsCursor = db.rawQuery("SELECT * FROM prs", null);
        pr = prsCursor.getColumnIndex("weight");
        for(prsCursor.moveToFirst(); !prsCursor.isAfterLast(); prsCursor.moveToNext()){
            if(!prsCursor.getString(pr).isEmpty()) {
            weightArray.add(prsCursor.getString(pr));
            rowIds.add(prsCursor.getString(prsCursor.getColumnIndex("_id")));
            }
        }
        prsCursor.close();
        return weightArray;
    }

    /**
     * Getting the measurements data from SQLITE and adding all that I got to an ArrayList
     * Every row adds its six measurements to the ArrayList in order.
     * @return all of the measurements data.
     */
    private ArrayList<String> getLengthData() {
        lengthArray = new ArrayList<String>();
        rowIds = new ArrayList<String>();

        Cursor lengthCursor = db.rawQuery("SELECT * FROM Measurements", null);
        int BF = lengthCursor.getColumnIndex("BF");
        int Arms = lengthCursor.getColumnIndex("Arms");
        int Chest = lengthCursor.getColumnIndex("Chest");
        int Waist = lengthCursor.getColumnIndex("Waist");
        int Legs = lengthCursor.getColumnIndex("Legs");
        int Calf = lengthCursor.getColumnIndex("Calf");

        for (lengthCursor.moveToFirst(); !lengthCursor.isAfterLast(); lengthCursor.moveToNext()) {
            // The six values per row are added in this order. updateLength reads them back in the
            // same order.
            lengthArray.add(lengthCursor.getString(BF));
            lengthArray.add(lengthCursor.getString(Arms));
            lengthArray.add(lengthCursor.getString(Chest));
            lengthArray.add(lengthCursor.getString(Waist));
            lengthArray.add(lengthCursor.getString(Legs));
            lengthArray.add(lengthCursor.getString(Calf));
            rowIds.add(lengthCursor.getString(lengthCursor.getColumnIndex("_id")));
        }
        lengthCursor.close();
        return lengthArray;
    }


    /**
     * Modifying the weight data from KG to LB and from LB to KG
     * @param weightArray the data that modified.
     * @return the new data after converting it
     */
    private ArrayList<String> kgToLb(ArrayList<String> weightArray) {
        ArrayList<String> newWeightArray = new ArrayList<>();
        for (int i = 0; i < weightArray.size(); i++) {
            double newWeight = Float.parseFloat(weightArray.get(i)) * LB;
            // Rounds to two decimals. For example, 70 / 2.2 = 31.8181… becomes 31.82.
            String newStringWeight = String.valueOf(Math.round(newWeight * 100) / 100.0);
            newWeightArray.add(newStringWeight);
        }
        return newWeightArray;
    }

    private ArrayList<String> LbToKg(ArrayList<String> weightArray) {
        ArrayList<String> newWeightArray = new ArrayList<>();
        for (int i = 0; i < weightArray.size(); i++) {
            double newWeight = Float.parseFloat(weightArray.get(i)) / LB;
            String newStringWeight = String.valueOf(Math.round(newWeight * 100) / 100.0);
            newWeightArray.add(newStringWeight);
        }
        return newWeightArray;
    }


    /**
     * Modifying the measurements data from inch to CM and from CM to inch
     * @param lengthArray the data that modified.
     * @return the new data after converting it
     */
    private ArrayList<String> inchToCm(ArrayList<String> lengthArray) {
        ArrayList<String> newLengthArray = new ArrayList<>();
        for (int i = 0; i < lengthArray.size(); i++) {
            // Empty measurements stay empty, so each row still contributes six entries.
            if(!lengthArray.get(i).isEmpty()) {
                double newLength = Float.parseFloat(lengthArray.get(i)) * CM;
                String newStringLength = String.valueOf(Math.round(newLength * 100) / 100.0);
                newLengthArray.add(newStringLength);
            }else {
                newLengthArray.add("");
            }
        }
        return newLengthArray;
    }

    private ArrayList<String> cmToInch(ArrayList<String> lengthArray) {
        ArrayList<String> newLengthArray = new ArrayList<>();
        for (int i = 0; i < lengthArray.size(); i++) {
            if(!lengthArray.get(i).isEmpty()) {
            double newLength = Float.parseFloat(lengthArray.get(i)) / CM;
            String newStringLength = String.valueOf(Math.round(newLength * 100) / 100.0);
            newLengthArray.add(newStringLength);
            }else{
                newLengthArray.add("");
            }
        }
        return newLengthArray;
    }

    /**
     * Updating the data that was changed after converting it
     * @param weightArray get the new data.
     */
    private void updateWeight(ArrayList<String> weightArray) {

        for (int i = 0; i < weightArray.size(); i++) {
            // The first counter entries come from the weight table. Every entry after them belongs
            // to prs. Each goes back to the row getWeightData read it from.
            if (i < counter) {
                values.clear();
                values.put("Weigth", weightArray.get(i));
                db.update("weight", values, "_id=?", new String[]{rowIds.get(i)});
            } else {
                values.clear();
                values.put("weight", weightArray.get(i));
                db.update("prs", values, "_id=?", new String[]{rowIds.get(i)});
            }
        }
    }

    private void updateLength(ArrayList<String> lengthArray) {
        int row = 0;

        int i = 0;
        // Each pass consumes six entries for one row, the row getLengthData read them from. The
        // list size therefore has to be a multiple of six.
        for (; i < lengthArray.size(); ) {
            values.clear();
            values.put("BF", lengthArray.get(i++));
            values.put("Arms", lengthArray.get(i++));
            values.put("Chest", lengthArray.get(i++));
            values.put("Waist", lengthArray.get(i++));
            values.put("Legs", lengthArray.get(i++));
            values.put("Calf", lengthArray.get(i++));
            db.update("Measurements", values, "_id=?", new String[]{rowIds.get(row)});
            row++;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            choseRingtone.setVisibility(View.VISIBLE);
            ringtoneTV.setText(settings.getString(SHARED_PREFS_RINGTONE_NAME, ""));
            editor.putString(SHARED_PREFS_RINGTONE, "1");
            editor.commit();
            System.out.println(settings.getString(SHARED_PREFS_RINGTONE, null));
        }else {
            // INVISIBLE hides the chooser but keeps its space in the layout.
            choseRingtone.setVisibility(View.INVISIBLE);
            editor.putString(SHARED_PREFS_RINGTONE, "0");
            editor.commit();
            System.out.println(settings.getString(SHARED_PREFS_RINGTONE, null));
        }
    }



    @Override
    public void onClick(View v) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        // A null existing URI means the picker opens without a preselected tone.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,(Uri) null);
        // Request code 5 must match the check in onActivityResult.
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns no RESULT_OK, so nothing is stored.
        if (resultCode == RESULT_OK && requestCode == 5) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            String ringtoneName = ringtone.getTitle(this);
            // If no tone is picked, the saved name and URI are left unchanged.
            if (uri != null) {
                chosenRingtone = uri.toString();
                ringtoneTV.setText(ringtoneName);
                editor.putString(SHARED_PREFS_RINGTONE_NAME, ringtoneName);
                editor.putString(SHARED_PREFS_RINGTONE_URI, chosenRingtone);
                editor.commit();
            } else {
                chosenRingtone = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }
}
