/*
 * Lists the Measurements table through a PhotoListViewAdapter, newest DateToSort first, with
 * MeasurActivity opened to add or edit an entry and a long press to delete a row. onCreateView
 * opens a writable database and a cursor that the adapter keeps until onDestroyView closes both;
 * every refresh requeries that cursor and notifies the adapter. onActivityResult refreshes only
 * when MeasurActivity returns RESULT_OK under this fragment's request code, so a cancelled screen
 * leaves the list as it was.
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

import com.raltavo.talbr.tracker.AddActivitys.MeasurActivity;
import com.raltavo.talbr.tracker.DbHelper;
import com.raltavo.talbr.tracker.PhotoListViewAdapter;
import com.raltavo.talbr.tracker.R;

public class MeasurementFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    private TextView tv;
    private SQLiteDatabase db;
    private Cursor c;
    private ListView listView;
    /**
     * Public, unlike the other fields, so code outside the fragment can reach the adapter; it
     * stays null until onCreateView runs.
     */
    public PhotoListViewAdapter row;
    /**
     * Request code shared by both MeasurActivity launches and checked in onActivityResult.
     */
    private static final int ACTIVITY_ADD_REQUEST_CODE = 4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_measures_fragment,container,false);

        tv = (TextView) view.findViewById(R.id.measures_activity_text_view);
        ImageView addButton = (ImageView) view.findViewById(R.id.measures_activity_add_button);

        DbHelper dbHelper = new DbHelper(container.getContext());
        db = dbHelper.getWritableDatabase();
        // This cursor backs the adapter for the view's lifetime; refreshes requery it rather
        // than building a new one.
        c = db.rawQuery("SELECT * FROM Measurements ORDER BY DateToSort DESC",null);
        listView = (ListView) view.findViewById(R.id.measures_activity_list_view);
        row = new PhotoListViewAdapter(container.getContext(),c);
        listView.setAdapter(row);

        // For needing to open an activity when clicking on a row.
        listView.setOnItemClickListener(this);

        listView.setOnItemLongClickListener(this);
        // Only turns the empty label on; with rows present the layout's visibility stands.
        if(row.isEmpty() == true)
            tv.setVisibility(View.VISIBLE);

        addButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(),MeasurActivity.class);

        long itemId = parent.getItemIdAtPosition(position);
        // Row id from the adapter, the value the delete handler matches against _id, narrowed to
        // int for the POSITION extra.
        int rowId = (int) itemId;

        intent.putExtra("POSITION",rowId);

        startActivityForResult(intent,ACTIVITY_ADD_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(getContext(),MeasurActivity.class);
        // Same target as a row click, but without a POSITION extra.
        startActivityForResult(i, ACTIVITY_ADD_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must pass; a cancel or another request code skips the refresh.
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
                db.delete("Measurements","_id=?", new String[]{String.valueOf(rowId)}); // Removed item from database
                // Reruns the query on the existing cursor after the delete so the adapter sees the
                // shorter list.
                c.requery();
                row.notifyDataSetChanged();
                // A delete can only empty the list, never fill it, so the label is only switched
                // on here.
                if(row.isEmpty() == true)
                    tv.setVisibility(View.VISIBLE);
            }
        });
        alert.setNeutralButton("No",null);
        // The dialog cannot be dismissed by back or an outside tap; only Yes or No closes it.
        alert.setCancelable(false);
        alert.show();

        // Returning true consumes the long press, so onItemClick is not called for it.
        return true;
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
