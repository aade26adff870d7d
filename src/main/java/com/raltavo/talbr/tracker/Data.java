package com.raltavo.talbr.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Writes a weight row through DbHelper and adds a photo to the device's gallery.
 */
public class Data {

    private Context context;

    public Data(Context context) {
        this.context = context;
    }

    public void insertData(String date, long dateToSort, String time, String note, String weight) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.weightTable.COL_DATE2, date);
        values.put(DbHelper.weightTable.COL_DATETOSORT2, dateToSort);
        values.put(DbHelper.weightTable.COL_Time2, time);
        values.put(DbHelper.weightTable.COL_NOTE2, note);
        values.put(DbHelper.weightTable.COL_WEIGHT, weight);
        new DbHelper(context).getWritableDatabase().insert(DbHelper.weightTable.WEIGHT_TABLE, null, values);
    }

    /**
     * The uri is a file:// uri of a photo taken or picked on the measurements screen.
     */
    public void saveImage(Uri uri) {
        String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                BitmapFactory.decodeFile(uri.getPath()), uri.getLastPathSegment(), null);
        Toast.makeText(context, saved != null ? "Saved" : "Can't save", Toast.LENGTH_SHORT).show();
    }
}
