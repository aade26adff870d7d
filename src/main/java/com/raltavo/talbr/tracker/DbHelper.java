/*
 * Opens the app's SQLite database and creates its five tables the first time the file is made:
 * body measurements, weight, diet, personal records and alarms. Each nested class holds one
 * table's name, its column-name constants and its CREATE TABLE statement, and other classes build
 * their queries and column lookups from those constants. Every table has an autoincrementing "_id"
 * key, and the four record tables share the Date, DateToSort, Time and Note columns, so code
 * reading one of them can find those columns by the same name in another. Every new DbHelper opens
 * the same file, so several can exist at once.
 */
package com.raltavo.talbr.tracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper
{
    /**
     * File name of the database in the app's private storage; because it is fixed, each DbHelper
     * instance, such as the ones MeasurementGraph and AlarmReceiver build, reaches the same
     * tables.
     */
    private static final String      DB_NAME         = "database";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and calls onUpgrade on
     * an existing database only when this number is higher.
     */
    private static final int         DB_VERSION      = 1;



    /**
     * The database is not opened here; SQLiteOpenHelper opens or creates it on the first
     * getWritableDatabase or getReadableDatabase call, and the null factory gives standard
     * cursors.
     */
    public DbHelper(Context context)
    {

        super(context, DB_NAME, null, DB_VERSION);

    }

    ////////////////////////////////////Database Creation////////////////////////////////////

    @Override
    public void onCreate(SQLiteDatabase db)
    {


        // Runs only when the database file does not exist yet, so a table added here is created on
        // fresh installs only. The nested classes' CREATE_TABLE_COMMAND constants are private, yet
        // Java lets the enclosing class read them.
        db.execSQL(measuresTable.CREATE_TABLE_COMMAND);
        db.execSQL(weightTable.CREATE_TABLE_COMMAND);
        db.execSQL(dietTable.CREATE_TABLE_COMMAND);
        db.execSQL(prsTable.CREATE_TABLE_COMMAND);
        db.execSQL(alarmTable.CREATE_TABLE_COMMAND);

    }

    /**
     * At DB_VERSION 1 this is not called, since no stored version can be lower than the first one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Measurement values are stored as TEXT and parsed when read; DateToSort is REAL and gives the
     * chronological order. frontImg lists the photo addresses handed to Glide as "uri,uri,",
     * sideImg holds their "tag,uri," pairs, and backImg is not written.
     */
    public static class measuresTable
    {

        /**
         * MeasurementGraph also queries this table by the literal name "Measurements", so renaming
         * it means changing that query too.
         */
        public static final String MEASUREMENTS_TABLE = "Measurements";

        /**
         * The "_id" name is what CursorAdapter requires, and PhotoListViewAdapter extends
         * CursorAdapter over rows of this table.
         */
        public static final String COL_ID           = "_id";      // int
        public static final String COL_DATE         = "Date";     // TEXT
        /**
         * Declared REAL, so ORDER BY on it sorts numerically; MeasurementGraph orders both this
         * table and weight by it to plot points in time order.
         */
        public static final String COL_DATETOSORT   = "DateToSort";
        public static final String COL_Time         = "Time";
        public static final String COL_NOTE         = "Note";     // TEXT
        public static final String COL_BF           = "BF";       // TEXT
        public static final String COL_ARMS         = "Arms";     // TEXT
        public static final String COL_CHEST        = "Chest";    // TEXT
        public static final String COL_WAIST        = "Waist";    // TEXT
        public static final String COL_LEGS         = "Legs";     // TEXT
        public static final String COL_CALF         = "Calf";     // TEXT
        public static final String COL_FRONTIMG     ="frontImg";
        public static final String COL_BACKIMG      ="backImg";
        public static final String COL_SIDEIMAGE    ="sideImg";

        // SQL script to create measurements table
        private static final String CREATE_TABLE_COMMAND =
                "CREATE TABLE " + MEASUREMENTS_TABLE + " (" +
                        COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COL_DATE + " TEXT," +
                        COL_DATETOSORT + " REAL," +
                        COL_Time + " TEXT," +
                        COL_NOTE + " TEXT," +
                        COL_BF + " TEXT," +
                        COL_ARMS + " TEXT," +
                        COL_CHEST + " TEXT," +
                        COL_WAIST + " TEXT," +
                        COL_LEGS + " TEXT," +
                        COL_CALF + " TEXT," +
                        COL_FRONTIMG + " TEXT," +
                        COL_BACKIMG + " TEXT," +
                        COL_SIDEIMAGE + " TEXT" +
                        ")";

    }

    /**
     * Its Date and DateToSort column names match measuresTable, which lets MeasurementGraph look
     * up the date column with one constant for either table.
     */
    public static class weightTable
    {
        /**
         * MeasurementGraph queries this table by the literal name "weight" as well as through this
         * constant.
         */
        public static final String WEIGHT_TABLE = "weight";

        public static final String COL_ID2          = "_id";      // int
        public static final String COL_DATE2        = "Date";     // TEXT
        public static final String COL_DATETOSORT2  = "DateToSort";// REAL
        public static final String COL_Time2        = "Time";     // TEXT
        public static final String COL_NOTE2        = "Note";     // TEXT
        /**
         * The stored column name is the value of this constant, spelled "Weigth"; MeasurementGraph
         * passes it to getColumnIndex, and a lookup spelled differently would get -1.
         */
        public static final String COL_WEIGHT       = "Weigth";   // TEXT



        // SQL script to create weight table
        private static final String CREATE_TABLE_COMMAND =
                "CREATE TABLE " + WEIGHT_TABLE + " (" +
                        COL_ID2 + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COL_DATE2 + " TEXT," +
                        COL_DATETOSORT2 + " REAL," +
                        COL_Time2 + " TEXT," +
                        COL_NOTE2 + " TEXT," +
                        COL_WEIGHT + " TEXT" +
                        ")";

    }

    /**
     * The three macro values are kept as TEXT like every value column here, so readers parse them
     * to numbers themselves.
     */
    public static class dietTable
    {
        public static final String DIET_TABLE = "diet";

        public static final String COL_ID3          = "_id";      // int
        public static final String COL_DATE3        = "Date";     // TEXT
        public static final String COL_DATETOSORT3  = "DateToSort";
        public static final String COL_Time3        = "Time";     // TEXT
        public static final String COL_NOTE3        = "Note";     // TEXT
        public static final String COL_PROTEIN      = "protein";  // TEXT
        public static final String COL_CARBS        = "carbs";    // TEXT
        public static final String COL_FATS         = "fats";     // TEXT

        // SQL script to create diet table
        private static final String CREATE_TABLE_COMMAND =
                "CREATE TABLE " + DIET_TABLE + " (" +
                        COL_ID3 + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COL_DATE3 + " TEXT," +
                        COL_DATETOSORT3 + " REAL," +
                        COL_Time3 + " TEXT," +
                        COL_NOTE3 + " TEXT," +
                        COL_PROTEIN + " TEXT," +
                        COL_CARBS + " TEXT," +
                        COL_FATS + " TEXT" +
                        ")";
    }

    /**
     * Each row holds one exercise record: its name, a value, a weight and a rep count, all as
     * TEXT.
     */
    public static class prsTable
    {

        public static final String PRS_TABLE = "prs";

        public static final String COL_ID4          = "_id";
        public static final String COL_DATE4        = "Date";     // TEXT
        public static final String COL_DATETOSORT4  = "DateToSort"; //REAL
        public static final String COL_Time4        = "Time";     // TEXT
        public static final String COL_NOTE4        = "Note";     // TEXT
        public static final String COL_EXERCISE     = "exercise"; // TEXT
        public static final String COL_EXERCISEVALUE="exercisevalue"; //TEXT
        /**
         * This column is named "weight", which is not the same name as weightTable.COL_WEIGHT, so
         * the two constants cannot be swapped.
         */
        public static final String COL_WEIGHT       = "weight";   // TEXT
        public static final String COL_REPS         = "reps";     // TEXT


        // SQL script to create prs table
        private static final String CREATE_TABLE_COMMAND =
                "CREATE TABLE " + PRS_TABLE + " (" +
                        COL_ID4 + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COL_DATE4 + " TEXT," +
                        COL_DATETOSORT4 + " REAL," +
                        COL_Time4 + " TEXT," +
                        COL_NOTE4 + " TEXT," +
                        COL_EXERCISE + " TEXT," +
                        COL_EXERCISEVALUE + " TEXT," +
                        COL_WEIGHT + " TEXT," +
                        COL_REPS + " TEXT" +
                        ")";

    }

    /**
     * AlarmReceiver reads this table by the literal name "alarm", selecting "_id" for rows whose
     * timeInMillis equals the alarm time string carried in its intent.
     */
    public static class alarmTable
    {

        public static final String ALARM_TABLE = "alarm";

        public static final String COL_ID5           = "_id";
        public static final String COL_DATE5         = "Date";     // TEXT
        /**
         * Unlike the REAL DateToSort of the other tables, this one is TEXT, so ORDER BY on it
         * compares strings, where "10" sorts before "9"; SQLite matches column names without
         * regard to case.
         */
        public static final String COL_DATETOSORT5   = "dateToSort"; //TEXT
        public static final String COL_TITLE         = "title";
        public static final String COL_Time5         = "Time";     // TEXT
        public static final String COL_DAYS_TO_REPEAT= "daysToRepeat"; //TEXT
        /**
         * Stored as TEXT; AlarmReceiver matches rows by appending the alarm's time string straight
         * after "timeInMillis=" in its selection.
         */
        public static final String TIME_IN_MILLIS    = "timeInMillis";
        /**
         * One column per repeat day, numbered 1 to 7, each declared TEXT like timeInMillis.
         */
        public static final String TIME_IN_MILLIS_REPEAT_DAY_1   = "timeInMillisRepeatDay1";
        public static final String TIME_IN_MILLIS_REPEAT_DAY_2   = "timeInMillisRepeatDay2";
        public static final String TIME_IN_MILLIS_REPEAT_DAY_3   = "timeInMillisRepeatDay3";
        public static final String TIME_IN_MILLIS_REPEAT_DAY_4   = "timeInMillisRepeatDay4";
        public static final String TIME_IN_MILLIS_REPEAT_DAY_5   = "timeInMillisRepeatDay5";
        public static final String TIME_IN_MILLIS_REPEAT_DAY_6   = "timeInMillisRepeatDay6";
        public static final String TIME_IN_MILLIS_REPEAT_DAY_7   = "timeInMillisRepeatDay7";
        public static final String COL_REPEAT      = "repeat";   // TEXT
        /**
         * Declared TEXT like every column in this table.
         */
        public static final String COL_IS_ON         = "isOn";   // TEXT


        // SQL script to create alarm table
        private static final String CREATE_TABLE_COMMAND =
                "CREATE TABLE " + ALARM_TABLE + " (" +
                        COL_ID5 + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COL_DATE5 + " TEXT," +
                        COL_DATETOSORT5 + " TEXT," +
                        COL_TITLE + " TEXT," +
                        COL_Time5 + " TEXT," +
                        COL_DAYS_TO_REPEAT + " TEXT," +
                        TIME_IN_MILLIS + " TEXT," +
                        TIME_IN_MILLIS_REPEAT_DAY_1 + " TEXT," +
                        TIME_IN_MILLIS_REPEAT_DAY_2 + " TEXT," +
                        TIME_IN_MILLIS_REPEAT_DAY_3 + " TEXT," +
                        TIME_IN_MILLIS_REPEAT_DAY_4 + " TEXT," +
                        TIME_IN_MILLIS_REPEAT_DAY_5 + " TEXT," +
                        TIME_IN_MILLIS_REPEAT_DAY_6 + " TEXT," +
                        TIME_IN_MILLIS_REPEAT_DAY_7 + " TEXT," +
                        COL_REPEAT + " TEXT," +
                        COL_IS_ON + " TEXT" +
                        ")";

    }

}
