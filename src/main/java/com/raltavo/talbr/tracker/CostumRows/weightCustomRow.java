/*
 * Adapts weight log rows, showing the value from the "Weigth" column with a unit suffix read from
 * the "weight" preference, together with its note, date and time.
 */
package com.raltavo.talbr.tracker.CostumRows;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.raltavo.talbr.tracker.R;

public class weightCustomRow extends CursorAdapter {

    public weightCustomRow(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(context).inflate(R.layout.activity_weight_custom_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context,Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.costum_row_title);
        TextView unit = (TextView) view.findViewById(R.id.costum_row_unit);
        TextView note = (TextView) view.findViewById(R.id.costum_row_note);
        TextView date = (TextView) view.findViewById(R.id.costum_row_date);
        TextView time = (TextView) view.findViewById(R.id.costum_row_time);

        // The row's title text is the stored weight value.
        String titleValue = cursor.getString(cursor.getColumnIndex("Weigth"));
        String noteValue = cursor.getString(cursor.getColumnIndex("Note"));
        String dateValue = cursor.getString(cursor.getColumnIndex("Date"));
        String timeValue = cursor.getString(cursor.getColumnIndex("Time"));

        // The preference is read on every bind, so a changed unit shows once rows are bound again.
        SharedPreferences sp = context.getSharedPreferences("filename", Context.MODE_PRIVATE);
        String choice = sp.getString("weight", "");

        // "1" gives " kg" and "2" gives " lb", each with a leading space after the number; any
        // other value leaves the layout's unit text.
        switch (choice) {
            case "1":
                unit.setText(" kg");
                break;
            case "2":
                unit.setText(" lb");
                break;
        }
        title.setText(titleValue);
        note.setText(noteValue);
        date.setText(dateValue);
        time.setText(timeValue);
    }
}
