/*
 * Adapts personal record rows: each bind shows the exercise as the title with its note, date and
 * time, and weight and reps on one line.
 */
package com.raltavo.talbr.tracker.CostumRows;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.raltavo.talbr.tracker.R;

public class PrsCustomRow extends CursorAdapter {

    public PrsCustomRow(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_prs_custom_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.custom_row_title);
        TextView note = (TextView) view.findViewById(R.id.custom_row_note);
        TextView date = (TextView) view.findViewById(R.id.custom_row_date);
        TextView time = (TextView) view.findViewById(R.id.custom_row_time);
        TextView weightAndReps = (TextView) view.findViewById(R.id.custom_row_weight_and_reps);

        // The title comes from the exercise column, not from a title column.
        String titleValue = cursor.getString(cursor.getColumnIndex("exercise"));
        String noteValue = cursor.getString(cursor.getColumnIndex("Note"));
        String dateValue = cursor.getString(cursor.getColumnIndex("Date"));
        String timeValue = cursor.getString(cursor.getColumnIndex("Time"));

        String weightValue = cursor.getString(cursor.getColumnIndex("weight"));
        String repsValue = cursor.getString(cursor.getColumnIndex("reps"));

        title.setText(titleValue);
        note.setText(noteValue);
        date.setText(dateValue);
        time.setText(timeValue);
        // Joined as text with no unit, so weight 100 and reps 5 show "100 x 5".
        weightAndReps.setText(weightValue +" x " + repsValue);
    }
}
