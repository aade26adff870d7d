package com.raltavo.talbr.tracker;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows Measurements rows as a date with three photos. The cursor must include _id, Date and the
 * three image columns.
 */
public class PhotoListViewAdapter extends CursorAdapter
{

    public PhotoListViewAdapter(Context context, Cursor cursor)
    {
        // Flags 0 register no content observer, so changes to the data appear only when the cursor
        // is replaced.
        super(context, cursor, 0);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return LayoutInflater.from(context).inflate(
                R.layout.photo_custom_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView date = (TextView) view.findViewById(R.id.date_tv);
        ImageView img1 = (ImageView) view.findViewById(R.id.image_view1);
        ImageView img2 = (ImageView) view.findViewById(R.id.image_view2);
        ImageView img3 = (ImageView) view.findViewById(R.id.image_view3);

        //extract properties from cursor
        String dateIndex = cursor.getString(cursor.getColumnIndex(DbHelper.measuresTable.COL_DATE));
        String img1Index = cursor.getString(cursor.getColumnIndex(DbHelper.measuresTable.COL_FRONTIMG));
        String img2Index = cursor.getString(cursor.getColumnIndex(DbHelper.measuresTable.COL_BACKIMG));
        String img3Index = cursor.getString(cursor.getColumnIndex(DbHelper.measuresTable.COL_SIDEIMAGE));

        // Populate fields with extracted properties
        date.setText(dateIndex);
        // Glide cancels any earlier load into the same view, so recycled rows do not show a
        // previous row's photo.
        Glide.with(context).load(img1Index).into(img1);
        Glide.with(context).load(img2Index).into(img2);
        Glide.with(context).load(img3Index).into(img3);

    }
}
