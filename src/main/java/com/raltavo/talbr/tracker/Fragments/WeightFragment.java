/*
 * Lists the weight table, newest DateToSort first, opening WeightActivity from the add button or a
 * row and deleting a row after a confirmed long press. onCreateView opens a writable database and
 * one cursor the adapter reads until onDestroyView closes both. Refreshes requery that cursor and
 * notify the adapter; they come from onActivityResult on RESULT_OK for this request code, from the
 * delete dialog, and from refreshData, which onResume calls.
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

import com.raltavo.talbr.tracker.AddActivitys.WeightActivity;
import com.raltavo.talbr.tracker.CostumRows.weightCustomRow;
import com.raltavo.talbr.tracker.DbHelper;
import com.raltavo.talbr.tracker.R;

public class WeightFragment extends Fragment implements  AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    private TextView tv;
    private SQLiteDatabase db;
    private Cursor c;
    private ListView listView;
    private weightCustomRow row;
    /**
     * Request code for WeightActivity launches; onActivityResult refreshes only when it matches.
     */
    private static final int ACTIVITY_ADD_REQUEST_CODE = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate (convert XML into corresponding Views).
        View view = inflater.inflate(R.layout.activity_weight_fragment,container,false);

        tv = (TextView) view.findViewById(R.id.weight_activity_text_view);
        ImageView addButton = (ImageView) view.findViewById(R.id.weight_activity_add_button);

        // DB stuff.
        DbHelper dbHelper = new DbHelper(container.getContext());
        db = dbHelper.getWritableDatabase();
        c = db.rawQuery("SELECT * FROM weight ORDER BY DateToSort DESC",null);
        listView = (ListView) view.findViewById(R.id.weight_activity_list_view);
        row = new weightCustomRow(container.getContext(),c);
        listView.setAdapter(row);

        // For needing to open an activity when clicking on a row.
        listView.setOnItemClickListener(this);

        // Long click.
        listView.setOnItemLongClickListener(this);

        // The label is only switched on here; otherwise the layout's visibility stands.
        if(row.isEmpty() == true)
            tv.setVisibility(View.VISIBLE);

        addButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(),WeightActivity.class);

        long itemId = parent.getItemIdAtPosition(position);
        // Adapter id of the tapped row, which the delete handler treats as _id, narrowed to int
        // for the POSITION extra.
        int rowId = (int) itemId;

        intent.putExtra("POSITION",rowId);

        // Launched through the host activity rather than the fragment, so the result goes to the
        // activity's onActivityResult rather than this one's; the list still refreshes through
        // onResume when this fragment returns.
        getActivity().startActivityForResult(intent,ACTIVITY_ADD_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(getContext(),WeightActivity.class);
        // Same activity without a POSITION extra, started from the fragment so its result reaches
        // onActivityResult below.
        startActivityForResult(i, ACTIVITY_ADD_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_ADD_REQUEST_CODE) {
            c.requery();
            row.notifyDataSetChanged();
            // The printed word mirrors the label's new state.
            if(row.isEmpty() == true) {
                tv.setVisibility(View.VISIBLE);
                System.out.println("VISIBLE");
            }
            else {
                tv.setVisibility(View.INVISIBLE);
                System.out.println("INVISIBLE");
            }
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
                db.delete("weight","_id=?", new String[]{String.valueOf(rowId)}); // Removed item from database
                c.requery();
                row.notifyDataSetChanged();
                // A delete can only empty the list, so the label is only ever switched on here.
                if(row.isEmpty() == true)
                    tv.setVisibility(View.VISIBLE);
            }
        });
        alert.setNeutralButton("No",null);
        // Back and outside taps cannot close the dialog; it ends through Yes or No.
        alert.setCancelable(false);
        alert.show();

        // True consumes the long press so no item click follows.
        return true;
    }

    /**
     * Public refresh for the current view; it relies on onCreateView having set the cursor and
     * adapter, and it leaves the empty label untouched.
     */
    public void refreshData() {
        c.requery();
        row.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches changes made while the fragment was hidden, including edits started from a row
        // click.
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
