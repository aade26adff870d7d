/*
 * Adapts diet rows by inflating the row layout; each bind fills date, time, note and macro grams
 * from the cursor and shows the calories computed from them.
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

public class DietCustomRow extends CursorAdapter {

    public DietCustomRow(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_diet_custom_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Views are looked up on every bind, since no holder is kept as a tag.
        TextView date = (TextView) view.findViewById(R.id.costum_row_date);
        TextView time = (TextView) view.findViewById(R.id.costum_row_time);
        TextView note = (TextView) view.findViewById(R.id.costum_row_note);
        TextView protein = (TextView) view.findViewById(R.id.protein_text_view);
        TextView carbs = (TextView) view.findViewById(R.id.carbs_text_view);
        TextView fats = (TextView) view.findViewById(R.id.fats_text_view);
        TextView calories = (TextView) view.findViewById(R.id.calories_text_view);

        String noteValue = cursor.getString(cursor.getColumnIndex("Note"));
        String dateValue = cursor.getString(cursor.getColumnIndex("Date"));
        String timeValue = cursor.getString(cursor.getColumnIndex("Time"));
        String proteinValue = cursor.getString(cursor.getColumnIndex("protein"));
        String carbsValue = cursor.getString(cursor.getColumnIndex("carbs"));
        String fatsValue = cursor.getString(cursor.getColumnIndex("fats"));

        note.setText(noteValue);
        date.setText(dateValue);
        time.setText(timeValue);
        protein.setText(proteinValue);
        carbs.setText(carbsValue);
        fats.setText(fatsValue);
        // Calories count 4 kcal per gram of protein and carbs and 9 per gram of fats, as in
        // DietActivity, so protein 30, carbs 50 and fats 10 show 410. An empty column counts as 0,
        // as in DietActivity's total.
        calories.setText(String.valueOf(grams(proteinValue) * 4 + grams(carbsValue) * 4 + grams(fatsValue) * 9));
    }

    /**
     * Non-empty text is read as a base-10 int, so "25" gives 25, while a value such as "2.5"
     * throws NumberFormatException.
     */
    private int grams(String column) {
        return column.isEmpty() ? 0 : Integer.parseInt(column);
    }
}
