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
        String dateValue = cursor.getString(cursor.getColumnIndex(DbHelper.measuresTable.COL_DATE));
        // frontImg lists the record's photos as "uri,uri,"; the views show the first three in order.
        String imagesValue = cursor.getString(cursor.getColumnIndex(DbHelper.measuresTable.COL_FRONTIMG));
        String[] images = imagesValue == null ? new String[0] : imagesValue.split(",");

        // Populate fields with extracted properties
        date.setText(dateValue);
        // Glide cancels any earlier load into the same view, and a null address empties it, so
        // recycled rows do not show a previous row's photo.
        Glide.with(context).load(images.length > 0 ? images[0] : null).into(img1);
        Glide.with(context).load(images.length > 1 ? images[1] : null).into(img2);
        Glide.with(context).load(images.length > 2 ? images[2] : null).into(img3);

    }
}
