/*
 * Lets the user enter or edit one row of the Measurements table: a date, a time, a note, six
 * measurement fields and a strip of photo thumbnails with optional text tags. The POSITION intent
 * extra picks the mode. A value of 0 starts a blank entry stamped with the current date and time.
 * Any other value loads the row with that _id and switches the menu to update and delete. Photos
 * come from the camera or the gallery through onActivityResult; updateView and setData both build
 * thumbnails and append their URIs to imagesUri, and tags sit beside them in imagesTags. Both
 * strings, plus the dateToSort set by the pickers, are written back by insertData or update.
 */
package com.raltavo.talbr.tracker.AddActivitys;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.raltavo.talbr.tracker.AlarmService;
import com.raltavo.talbr.tracker.Data;
import com.raltavo.talbr.tracker.DbHelper;
import com.raltavo.talbr.tracker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MeasurActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. NEW_IMAGE is also used as the request code for the
     * storage permission.
     */
    private static final int PICK_IMAGE = 1;
    private static final int NEW_IMAGE = 2;
    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;
    /**
     * Key of the tagging mode preference read in photoTag: "5" tags each new photo at once, "6"
     * offers tagging through a snackbar, and "5" is the default when the key is unset.
     */
    protected static final String SHARED_PREFS_TAG = "tag";
    private SQLiteDatabase db;
    private TextView dateTV;
    private TextView timeTV;
    private Calendar calendar;
    private TextView noteTV;
    /**
     * The _id of the row being edited, or 0 for a new entry. It is set from the POSITION extra.
     */
    private int position;
    private EditText bf;
    private EditText arms;
    private EditText chest;
    private EditText waist;
    private EditText legs;
    private EditText calf;
    private ImageView img;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    /**
     * Sort key in epoch milliseconds, written to DateToSort. In edit mode it stays 0 until a date
     * is picked, and update relies on that to keep the stored key.
     */
    private long dateToSort;
    /**
     * A single ContentValues shared by insertData and update. Each call overwrites every key it
     * puts.
     */
    private ContentValues values;
    private BottomSheetDialog dialog;
    /**
     * Camera output file, created by launchCamera and read back in onActivityResult.
     */
    private File f;
    private LinearLayout linearLayout;
    /**
     * Comma-terminated list of the image URIs shown in linearLayout, e.g. "uriA,uriB,". It is
     * saved to the frontImg column.
     */
    private String imagesUri;
    /**
     * Comma-terminated tag,uri pairs, e.g. "Front,uriA,". It is saved to sideImg, and an image
     * without a tag has no pair here.
     */
    private String imagesTags;
    private TextView bfUnit;
    private TextView armsUnit;
    private TextView chestUnit;
    private TextView waistUnit;
    private TextView legsUnit;
    private TextView calfUnit;
    private ImageView newPictureButton;
    private int counter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("New measurement");
        setContentView(R.layout.activity_measurements);
        // Stops AlarmService as soon as this screen is created.
        stopService(new Intent(this, AlarmService.class));

        // Reset the VM policy so file:// URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The writable database stays open until onDestroy closes it.
        DbHelper dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();
        settings = getSharedPreferences("filename", Context.MODE_PRIVATE);
        editor = settings.edit();
        linearLayout = (LinearLayout) findViewById(R.id.my_layout);
        // Both lists must be empty before setData runs, because it appends the loaded URIs to
        // imagesUri.
        imagesUri="";
        imagesTags="";

        // The calendar starts at the current instant. The pickers later overwrite its date and
        // time fields.
        calendar = Calendar.getInstance();
        img = (ImageView) findViewById(R.id.img);
        Glide.with(this).load(R.drawable.budy2).into(img);

        values = new ContentValues();


        counter=0;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        position = getIntent().getIntExtra("POSITION", 0);
        newPictureButton = (ImageView) findViewById(R.id.new_picture_button);
        dateTV = (TextView) findViewById(R.id.date_text_view);
        timeTV = (TextView) findViewById(R.id.time_text_view);
        noteTV = (TextView) findViewById(R.id.note_text_view);
        bf = (EditText) findViewById(R.id.bf_edit_text);
        arms = (EditText) findViewById(R.id.arms_edit_text);
        chest = (EditText) findViewById(R.id.chest_edit_text);
        waist = (EditText) findViewById(R.id.waist_edit_text);
        legs = (EditText) findViewById(R.id.legs_edit_text);
        calf = (EditText) findViewById(R.id.calf_edit_text);
        chestUnit = (TextView) findViewById(R.id.chest);
        armsUnit = (TextView) findViewById(R.id.arms);
        waistUnit = (TextView) findViewById(R.id.waist);
        legsUnit = (TextView) findViewById(R.id.legs);
        calfUnit = (TextView) findViewById(R.id.calf);
        bfUnit = (TextView) findViewById(R.id.bf);

        // Edit mode fills the fields from the stored row. Only a new entry gets today's date and
        // time and the last-entry hints.
        if (position != 0) {
            setData(position);
        } else {
            makeDate();
            makeTime();
            hint();
        }


        // "3" shows cm and "4" shows inch next to every field. Any other value, including the ""
        // default for a missing key, leaves the layout's own unit labels.
        switch (getSharedPreferences("filename", Context.MODE_PRIVATE).getString("length", "")) {
            case "3":
                chestUnit.setText("cm");
                armsUnit.setText("cm");
                waistUnit.setText("cm");
                legsUnit.setText("cm");
                calfUnit.setText("cm");
                bfUnit.setText("cm");
                break;
            case "4":
                chestUnit.setText("inch");
                armsUnit.setText("inch");
                waistUnit.setText("inch");
                legsUnit.setText("inch");
                calfUnit.setText("inch");
                bfUnit.setText("inch");
                break;
        }

        newPictureButton.setOnClickListener(this);
        findViewById(R.id.note_layout).setOnClickListener(this);
        findViewById(R.id.date_layout).setOnClickListener(this);
    }

    /**
     * Attaches a focus listener to each of the six fields. A focused field then shows, as its
     * hint, the same column from the newest saved row.
     */
    private void hint() {

        chest.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                makeHint(chest, hasFocus, "Chest");
            }
        });

        arms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                makeHint(arms, hasFocus, "Arms");
            }
        });

        waist.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                makeHint(waist, hasFocus, "Waist");
            }
        });

        legs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                makeHint(legs, hasFocus, "Legs");
            }
        });

        calf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                makeHint(calf, hasFocus, "Calf");
            }
        });

        bf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                makeHint(bf, hasFocus, "BF");
            }
        });
    }

    /**
     * Runs a fresh query on every focus change and reads the first row ordered by DateToSort
     * descending, taking the column named by parameter. With an empty table the hint is left as it
     * is; losing focus clears it.
     */
    private void makeHint(TextView textView, boolean hasFocus, String parameter) {
        Cursor cursor = db.rawQuery("SELECT * FROM Measurements " + "ORDER BY " + "DateToSort" + " DESC", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            if (hasFocus) {
                textView.setHint(cursor.getString(cursor.getColumnIndex(parameter)));
            } else {
                textView.setHint("");
            }
        }
        cursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An existing row gets the update and delete menu; a new entry gets the plain save menu.
        if (position != 0) {
            getMenuInflater().inflate(R.menu.update_and_delete, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves without a result. Saving a new entry inserts the row and returns RESULT_OK.
        // Saving from the edit menu goes through update, which sets the result and finishes by
        // itself. Delete only asks, and the activity finishes only on confirmation.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.main_menu_save_button:
                insertData();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.update_and_delete_menu_delete_button:
                delete();
                break;
            case R.id.update_and_delete_menu_save_button:
                update(dateTV.getText().toString(), timeTV.getText().toString(), noteTV.getText().toString(), bf.getText().toString(), arms.getText().toString(), chest.getText().toString(), waist.getText().toString(), legs.getText().toString(), calf.getText().toString());
                break;
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_layout:
                myDate();
                break;
            case R.id.new_picture_button:
                // Writing external storage needs a runtime grant. If the grant is missing, the
                // source dialog opens from onRequestPermissionsResult once it is granted;
                // otherwise it opens right away.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            NEW_IMAGE);
                }

                else {
                    openDialog();
                }
                break;
            case R.id.note_layout:
                myNote();
                break;
        }
    }

    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The current time in milliseconds names the file, so each capture gets a new file in the
        // external storage root.
        String fname = System.currentTimeMillis() + ".jpg";
        f = new File(Environment.getExternalStorageDirectory(), fname);
        Uri outputFileUri = FileProvider.getUriForFile(this,"com.raltavo.talbr.tracker.provider", f);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cameraIntent, NEW_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode isn't checked, since only the storage grant is requested here. A denial does
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_CANCELED is treated as success. A cancelled camera or
        // picker adds nothing.
        if (resultCode != RESULT_CANCELED) {
            // Camera result: the photo was written to f, and data isn't read.
            if (requestCode == NEW_IMAGE) {
                updateView(Uri.fromFile(f));

            } else if (requestCode == PICK_IMAGE) {

                Uri selectedImage = data.getData();


                String[] filePathColumn = {MediaStore.Images.Media.DATA};


                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);

                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);
                cursor.close();

                updateView(Uri.parse("file://" + imgDecodableString));


            }
        }
    }

    /**
     * Adds one 200x200 center-cropped thumbnail to the strip and appends its URI to imagesUri. A
     * tap opens the image in a viewer app, and a long press opens the popup menu. Finally the
     * tagging mode runs for the new image.
     */
    private void updateView(final Uri uri) {
        final ImageView image = new ImageView(this);
        image.setLayoutParams(new android.view.ViewGroup.LayoutParams(200, 200));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(10, 10, 10, 10);
        Glide.with(this).load(uri).into(image);
        // The trailing comma keeps the list format that setData and deleteImg split on; e.g. ""
        // becomes "uriA," after the first photo.
        imagesUri = imagesUri + uri + ",";
        linearLayout.addView(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent();
                myIntent.setAction(android.content.Intent.ACTION_VIEW);
                myIntent.setDataAndType(uri, "image/*");
                startActivity(myIntent);
            }
        });

        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popUp(image, String.valueOf(uri));
                return true;
            }
        });

        photoTag(String.valueOf(uri));
    }


    /**
     * Opens a date picker seeded from dateTV and capped at today. Setting a date then opens a time
     * picker seeded from timeTV, so both the date and the time update dateToSort.
     */
    private void myDate() {     //This method for set date

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Picker months are 0-based. E.g. day 5 with month 2 is shown as "05/03/" followed
                // by the year.
                month=month+1;
                String newMonth=String.valueOf(month);
                String newDay=String.valueOf(dayOfMonth);

                if(month<10){
                    newMonth="0"+newMonth;
                }

                if (dayOfMonth<10) {
                    newDay="0"+newDay;
                }
                String date = newDay + "/" + newMonth + "/" + year;
                dateTV.setText(date);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Only the day changes in the calendar here. The time picked next is set in
                // onTimeSet.
                dateToSort = calendar.getTimeInMillis();

                // timeTV must hold "HH:mm" here. The time picker opens in 24-hour mode.
                String time = timeTV.getText().toString();
                String hourFromTimeTV[] = time.split(":");
                int hour = Integer.parseInt(hourFromTimeTV[0]);
                int minute = Integer.parseInt(hourFromTimeTV[1]);


                TimePickerDialog timeDialog = new


                        TimePickerDialog(MeasurActivity.this, timeSetListener, hour, minute, true);


                timeDialog.show();


            }
        };

        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String newHour=String.valueOf(hourOfDay);
                String newMinute=String.valueOf(minute);

                // Pads to two digits, e.g. 9 and 5 become "09:05". That is the "HH:mm" form myDate
                // parses back.
                if (hourOfDay<10){
                    newHour="0"+hourOfDay;
                }
                if (minute<10){
                    newMinute="0"+minute;
                }


                String time = newHour + ":" + newMinute;
                timeTV.setText(time);
                // The picked time joins the picked date in the sort key.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                dateToSort = calendar.getTimeInMillis();
            }
        };

        // dateTV must be "dd/MM/yyyy", as written by makeDate, by the date listener, or by a row
        // saved from it. The month is shifted back to 0-based for the picker.
        String date = dateTV.getText().toString();
        String dateFromDateTV[] = date.split("/");
        int day = Integer.parseInt(dateFromDateTV[0]);
        int month = Integer.parseInt(dateFromDateTV[1]) - 1;//Jan is 0
        int year = Integer.parseInt(dateFromDateTV[2]);


        DatePickerDialog dialog = new DatePickerDialog(MeasurActivity.this, dateSetListener, year, month, day);
        // Dates after the current moment can't be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());


        dialog.show();
    }

    /**
     * Edits the note in a single-line dialog capped at 80 characters. Save trims the text and
     * copies it to noteTV, and Cancel keeps the old note. The dialog can't be dismissed by tapping
     * outside it.
     */
    private void myNote() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Note");

        final EditText input = new EditText(MeasurActivity.this);

        input.setGravity(Gravity.LEFT);
        input.setSingleLine(true);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(80);
        input.setFilters(filterArray);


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

    /**
     * Shows today's date as dd/MM/yyyy and takes dateToSort from the calendar. A new entry
     * therefore sorts by the moment the screen was created unless a date is picked.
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
     * Shows the current time as HH:mm. It doesn't change the calendar or dateToSort.
     */
    private void makeTime() {
        timeTV = (TextView) findViewById(R.id.time_text_view);
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
        String time = simpleTimeFormat.format(new Date());
        timeTV.setText(time);
    }


    /**
     * Copies every field into a new row. Measurements are stored as the raw typed text, which is
     * empty if nothing was entered. imagesUri goes to frontImg and imagesTags to sideImg.
     */
    private void insertData() {
        values.put("Date", dateTV.getText().toString());
        values.put("DateToSort", dateToSort);
        values.put("Time", timeTV.getText().toString());
        values.put("Note", noteTV.getText().toString());
        values.put("BF", bf.getText().toString());
        values.put("Arms", arms.getText().toString());
        values.put("Chest", chest.getText().toString());
        values.put("Waist", waist.getText().toString());
        values.put("Legs", legs.getText().toString());
        values.put("Calf", calf.getText().toString());
        values.put("frontImg", imagesUri);
        values.put("sideImg", imagesTags);
        db.insert("Measurements", null, values);
        Log.d("D/TAG", imagesTags);
    }

    /**
     * Loads the row whose _id is position and assumes that row exists. The text fields are filled
     * directly and imagesTags is taken as stored. imagesUri is rebuilt entry by entry as each
     * thumbnail is created.
     */
    private void setData(int position) {
        Cursor cursor = db.rawQuery("SELECT * FROM Measurements " + "WHERE _id =" + " " + position, null);
        cursor.moveToFirst();
        dateTV.setText(cursor.getString(cursor.getColumnIndex("Date")));
        timeTV.setText(cursor.getString(cursor.getColumnIndex("Time")));
        noteTV.setText(cursor.getString(cursor.getColumnIndex("Note")));
        bf.setText(cursor.getString(cursor.getColumnIndex("BF")));
        arms.setText(cursor.getString(cursor.getColumnIndex("Arms")));
        chest.setText(cursor.getString(cursor.getColumnIndex("Chest")));
        waist.setText(cursor.getString(cursor.getColumnIndex("Waist")));
        legs.setText(cursor.getString(cursor.getColumnIndex("Legs")));
        calf.setText(cursor.getString(cursor.getColumnIndex("Calf")));
        String i = cursor.getString(cursor.getColumnIndex("frontImg"));
        imagesTags = cursor.getString(cursor.getColumnIndex("sideImg"));
        cursor.close();
        // split drops the trailing empty entry, e.g. "a,b," gives [a, b]. An empty column gives
        // [""], which the isEmpty check skips.
        final String[] images = i.split(",");
        for (int y = 0; y < images.length; y++) {
            if (!images[y].isEmpty()) {
                // x is a final copy of y, so the listeners below keep this image's index.
                final int x = y;
                final ImageView image = new ImageView(this);
                image.setLayoutParams(new android.view.ViewGroup.LayoutParams(200, 200));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setPadding(10, 10, 10, 10);
                Glide.with(this).load(Uri.parse(images[x])).into(image);
                imagesUri = imagesUri + images[x] + ",";
                linearLayout.addView(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent myIntent = new Intent();
                        myIntent.setAction(android.content.Intent.ACTION_VIEW);
                        myIntent.setDataAndType(Uri.parse(images[x]), "image/*");
                        startActivity(myIntent);
                    }
                });

                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        popUp(image, images[x]);
                        return true;
                    }
                });
            }
        }
    }


    /**
     * Writes the edited values over the row with this _id. DateToSort is put only when a date was
     * picked in this session, because dateToSort stays 0 otherwise. It then returns RESULT_OK and
     * finishes.
     */
    private void update
            (String DATE, String TIME, String NOTE, String BF, String ARMS, String
                    CHEST, String WAIST, String LEGS, String CALF) {

        values.put("Date", DATE);
        if (dateToSort != 0)
            values.put("DateToSort", dateToSort);
        values.put("Time", TIME);
        values.put("Note", NOTE);
        values.put("BF", BF);
        values.put("Arms", ARMS);
        values.put("Chest", CHEST);
        values.put("Waist", WAIST);
        values.put("Legs", LEGS);
        values.put("Calf", CALF);
        values.put("frontImg", imagesUri);
        values.put("sideImg", imagesTags);
        db.update("Measurements", values, "_id" + "=" + position, null);
        Log.d("D/TAG", imagesTags);


        setResult(RESULT_OK);
        finish();
    }

    /**
     * Asks for confirmation first. Yes removes the row by _id, returns RESULT_OK and finishes; No
     * only closes the dialog.
     */
    private void delete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete");
        alert.setMessage("Are you sure you want to delete ?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                db.delete("Measurements", "_id" + "=?",
                        new String[]{String.valueOf(position)});
                setResult(RESULT_OK);
                finish();
            }
        });
        alert.setNeutralButton("No", null);
        alert.setCancelable(false);

        alert.show();
    }

    /**
     * After confirmation, removes the thumbnail and drops img from both lists. The stored row
     * changes only when the entry is saved afterwards.
     */
    private void deleteImg(final ImageView view, final String img) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete");
        alert.setMessage("Are you sure you want to delete this image?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                linearLayout.removeView(view);
                // Every entry equal to img is dropped, and the remaining ones are joined again
                // with trailing commas; so is each "tag,uri," pair of img in imagesTags.
                String[] images = imagesUri.split(",");
                imagesUri = "";
                for (int i = 0; i < images.length; i++) {
                    if (!images[i].equals(img)) {
                        imagesUri = imagesUri + images[i] + ",";
                    }
                }
                String[] tags = imagesTags.split(",");
                imagesTags = "";
                // Entries are read in pairs: index i is the URI and i-1 is its tag. E.g.
                // "Front,a,Side,b," with img b leaves only "Front,a,".
                for (int i = 1; i < tags.length; i += 2) {
                    if (!tags[i].equals(img)) {
                        imagesTags = imagesTags + tags[i - 1] + "," + tags[i] + ",";
                    }
                }

            }
        });
        alert.setNeutralButton("No", null);
        alert.setCancelable(false);

        alert.show();
    }

    /**
     * Long-press menu for one thumbnail. Its three items tag the image, pass its URI to
     * Data.saveImage, or remove it from the entry.
     */
    private void popUp(final ImageView view, final String img) {
        PopupMenu popUp = new PopupMenu(this, view);
        popUp.getMenuInflater().inflate(R.menu.pop_up, popUp.getMenu());
        popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item1:
                        makeTag(img);
                        break;
                    case R.id.item2:
                        new Data(MeasurActivity.this).saveImage(Uri.parse(img));
                        break;
                    case R.id.item3:
                        deleteImg(view, img);
                        break;
                }
                return true;
            }
        });
        popUp.show();
    }

    /**
     * Any value other than "5" or "6" leaves the new image untagged without asking.
     */
    private void photoTag(String img) {
        switch (settings.getString(SHARED_PREFS_TAG, "5")) {
            case "5":
                makeTag(img);
                break;
            case "6":
                snackBar(img);
                break;
        }
    }


    /**
     * Shows a long snackbar on mainLayout whose Tag action opens the tag dialog. If the snackbar
     * is ignored, the image stays untagged.
     */
    private void snackBar(final String img) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.mainLayout), "Do you want to tag the photo ?", Snackbar.LENGTH_LONG)
                .setAction("Tag", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        makeTag(img);
                    }
                });

        snackbar.show();

    }


    /**
     * Asks for a tag and suggests twelve preset names once one character is typed. Save passes the
     * cleaned text to haveTag even when it is empty.
     */
    private void makeTag(final String img) {
        String[] stringArray = {"Front", "Back", "Side", "Legs", "Calf", "Front double bicep", "Front spread", "Side chest", "Side triceps", "Back double biceps", "Back spread", "Most muscular"};
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stringArray);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Tag");
        final AutoCompleteTextView input = new AutoCompleteTextView(this);

        input.setGravity(Gravity.LEFT);
        // Suggestions appear after one typed character, but any text is accepted. Tags are capped
        // at 20 characters and trimmed, and a comma, which separates the stored pairs, becomes a
        // space.
        input.setThreshold(1);
        input.setAdapter(adapter);
        input.setSingleLine(true);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        input.setFilters(filterArray);

        alert.setView(input);
        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                haveTag(img, input.getText().toString().replace(",", " ").trim());
            }
        });
        alert.setNegativeButton("Cancel", null);
        alert.setCancelable(false);

        alert.show();
    }


    // Tags are stored as "tag,uri," pairs; replace the tag of an already tagged image or append a new pair
    private void haveTag(String img, String tag) {
        // Example: with "Front,a,", tagging a as "Back" finds a at index 1, sets index 0, and
        // rebuilds "Back,a,". Tagging a new image b appends "Side,b," instead.
        boolean have = false;
        String[] imagesArray = imagesTags.split(",");
        for (int i = 0; i < imagesArray.length; i++) {
            if (imagesArray[i].equals(img)) {
                imagesArray[i - 1] = tag;
                have = true;
            }
        }
        if (have) {
            imagesTags = "";
            for (int j = 0; j < imagesArray.length; j++) {
                imagesTags = imagesTags + imagesArray[j] + ",";
            }
        } else {
            imagesTags = imagesTags + tag + "," + img + ",";
        }
    }

    /**
     * Lets the user pick from the shared image store. The result arrives in onActivityResult under
     * PICK_IMAGE.
     */
    public void takePhotoFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, PICK_IMAGE);
    }

    /**
     * Shows a bottom sheet with camera and gallery choices, and each choice starts its activity
     * and then closes the sheet. The sheet is kept in the dialog field so the click listeners can
     * dismiss it.
     */
    private void openDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        LinearLayout camera_sel = (LinearLayout) view.findViewById(R.id.camera);
        LinearLayout gallery_sel = (LinearLayout) view.findViewById(R.id.gallery);

        //set listeners
        camera_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
                dialog.dismiss();
            }
        });
        gallery_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoFromGallery();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, so every query must run while the activity is
        // alive.
        db.close();
    }
}
