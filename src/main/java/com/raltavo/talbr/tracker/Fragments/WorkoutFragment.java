/*
 * Lists the prs table, newest DateToSort first, opening PrsActivity to add or edit an entry and
 * deleting a row after a confirmed long press. A writable database and one cursor are opened in
 * onCreateView and closed in onDestroyView; the adapter reads from that cursor throughout.
 * Refreshes requery the same cursor and notify the adapter, and come from three places:
 * onActivityResult when PrsActivity returns RESULT_OK for this request code, the delete dialog's
 * Yes button, and onResume through refreshData.
 */
package com.raltavo.talbr.tracker.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavo.talbr.tracker.AddActivitys.PrsActivity;
import com.raltavo.talbr.tracker.CostumRows.PrsCustomRow;
import com.raltavo.talbr.tracker.DbHelper;
import com.raltavo.talbr.tracker.R;

public class WorkoutFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private TextView tv;
    private SQLiteDatabase db;
    private Cursor c;
    private ListView listView;
    private PrsCustomRow row;
    /**
     * Request code for PrsActivity launches, checked in onActivityResult.
     */
    private static final int ACTIVITY_ADD_REQUEST_CODE = 6;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_workout_fragment,container,false);

        tv = (TextView) view.findViewById(R.id.workout_activity_text_view);
        ImageView addButton = (ImageView) view.findViewById(R.id.workout_activity_add_button);

        DbHelper dbHelper = new DbHelper(container.getContext());
        db = dbHelper.getWritableDatabase();
        c = db.rawQuery("SELECT * FROM prs ORDER BY DateToSort DESC",null);
        listView = (ListView) view.findViewById(R.id.workout_activity_list_view);
        row = new PrsCustomRow(container.getContext(),c);
        listView.setAdapter(row);

        // For needing to open an activity when clicking on a row.
        listView.setOnItemClickListener(this);

        listView.setOnItemLongClickListener(this);
        // Only turns the empty label on; with rows the layout's visibility applies.
        if(row.isEmpty() == true)
            tv.setVisibility(View.VISIBLE);

        addButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(),PrsActivity.class);

        long itemId = parent.getItemIdAtPosition(position);
        // Adapter id of the row, used as _id by the delete handler, narrowed to int for the
        // POSITION extra.
        int rowId = (int) itemId;

        intent.putExtra("POSITION",rowId);

        startActivityForResult(intent,ACTIVITY_ADD_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(getContext(),PrsActivity.class);
        // Opens PrsActivity with no POSITION extra, unlike a row click.
        startActivityForResult(i, ACTIVITY_ADD_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen or another request code skips the refresh; onResume still requeries
        // when the fragment comes back.
        if(resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_ADD_REQUEST_CODE) {
            c.requery();
            row.notifyDataSetChanged();
            if(row.isEmpty() == true)
                tv.setVisibility(View.VISIBLE);
            else
                tv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        long itemId = parent.getItemIdAtPosition(position);
        final int rowId = (int) itemId;

        // Alert for confirm deletion.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Delete");
        alert.setMessage("Are you sure you want to delete ?");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reached only through Yes; deletes by _id, then reruns the cursor's query so the
                // row disappears.
                db.delete("prs","_id=?", new String[]{String.valueOf(rowId)}); // Removed item from database
                c.requery();
                row.notifyDataSetChanged();
                // Deleting can only empty the list, so the label is only switched on.
                if(row.isEmpty() == true)
                    tv.setVisibility(View.VISIBLE);
            }
        });
        alert.setNeutralButton("No",null);
        // Neither back nor an outside tap closes the dialog.
        alert.setCancelable(false);
        alert.show();

        // True consumes the long press, so onItemClick does not fire as well.
        return true;
    }

    /**
     * Callable from outside; needs the cursor and adapter from onCreateView and leaves the empty
     * label as it is.
     */
    public void refreshData() {
        c.requery();
        row.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * The next onCreateView opens its own database and cursor, so these close with this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        c.close();
        db.close();
    }
}
