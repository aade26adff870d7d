/*
 * Shows the diet table as a list, newest DateToSort first, opening DietActivity to add or edit an
 * entry and deleting a row after a confirmed long press. onCreateView opens a writable database
 * and one cursor that the adapter reads until onDestroyView closes both. Every change, whether
 * from the returning activity or the delete dialog, requeries that cursor in place and notifies
 * the adapter, then updates the empty-list label.
 */
package com.raltavo.talbr.tracker.Fragments;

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

import com.raltavo.talbr.tracker.AddActivitys.DietActivity;
import com.raltavo.talbr.tracker.CostumRows.DietCustomRow;
import com.raltavo.talbr.tracker.DbHelper;
import com.raltavo.talbr.tracker.R;

public class DietFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private TextView tv;
    private SQLiteDatabase db;
    private Cursor c;
    private ListView listView;
    private DietCustomRow row;
    /**
     * Request code for both DietActivity launches; onActivityResult here refreshes without
     * checking it.
     */
    private static final int ACTIVITY_ADD_REQUEST_CODE = 5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_diet_fragment,container,false);

        tv = (TextView) view.findViewById(R.id.diet_activity_text_view);
        ImageView addButton = (ImageView) view.findViewById(R.id.diet_activity_add_button);

        DbHelper dbHelper = new DbHelper(container.getContext());
        db = dbHelper.getWritableDatabase();
        c = db.rawQuery("SELECT * FROM diet ORDER BY DateToSort DESC",null);
        listView = (ListView) view.findViewById(R.id.diet_activity_list_view);
        row = new DietCustomRow(container.getContext(),c);
        listView.setAdapter(row);

        // For needing to open an activity when clicking on a row.
        listView.setOnItemClickListener(this);

        listView.setOnItemLongClickListener(this);
        // The label is only switched on here; when rows exist it keeps whatever visibility the
        // layout gives it.
        if(row.isEmpty() == true)
            tv.setVisibility(View.VISIBLE);

        addButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(),DietActivity.class);

        // The adapter's id for the row, the same value the delete handler matches against _id,
        // narrowed to int for the extra.
        long itemId = parent.getItemIdAtPosition(position);
        int rowId = (int) itemId;

        intent.putExtra("POSITION",rowId);

        startActivityForResult(intent,ACTIVITY_ADD_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        // Same activity as a row click but with no POSITION extra.
        Intent i = new Intent(getContext(),DietActivity.class);
        startActivityForResult(i, ACTIVITY_ADD_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes on every result, cancelled or not, and sets the label both ways because an add
        // can fill an empty list.
        c.requery();
        row.notifyDataSetChanged();
        if(row.isEmpty() == true)
            tv.setVisibility(View.VISIBLE);
        else
            tv.setVisibility(View.INVISIBLE);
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
            // Runs only if the user taps Yes; the label is only ever switched on afterwards, since
            // removing a row cannot make the list non-empty.
            public void onClick(DialogInterface dialog, int which) {
                db.delete("diet","_id=?", new String[]{String.valueOf(rowId)}); // Removed item from database
                c.requery();
                row.notifyDataSetChanged();
                if(row.isEmpty() == true)
                    tv.setVisibility(View.VISIBLE);
            }
        });
        alert.setNeutralButton("No",null);
        // Back and outside taps cannot close the dialog, so it ends through Yes or No.
        alert.setCancelable(false);
        alert.show();

        // True consumes the long press, so no item click follows it.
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
