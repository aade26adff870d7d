package com.raltavo.talbr.tracker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PhotoPreview extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * The data base is used for reading the images paths from the sql data base
     * We initialize a RecyclerView in order to show the images
     * We initialize a Spinner (in the xml file) in order to chose between the images
     * We initialize a Cursor in order to get the images from the data base.
     */
    private SQLiteDatabase db;
    private RecyclerView recycleListView;
    private Spinner spinner;
    private PhotoRecyclerViewAdapter adapter;
    private Cursor c;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_photo_preview,container,false);
        /** The DbHelper is used in order to initialize the data base */
        DbHelper dbHelper = new DbHelper(getContext());
        db = dbHelper.getWritableDatabase();
        spinner = (Spinner) view.findViewById(R.id.spinner);
        recycleListView = (RecyclerView) view.findViewById(R.id.recycleListView);
        recycleListView.setHasFixedSize(true);
        // The photos are shown as a grid with three columns.
        recycleListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        /*The next line we getting all the elements from the data base that we created*/
        c = db.rawQuery("SELECT * FROM Measurements ORDER BY DateToSort DESC", null);
        /*Using getTagsArray() to get the tags from the side image column*/
        ArrayList<String> parameters = getTagsArray();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, parameters);
        spinner.setAdapter(adapter);
        /*Using onItemSelected for filtering the photos by the selected tag*/
        spinner.setOnItemSelectedListener(this);
        /** Using showAll method to see all the photos from beginning */
        showAll();
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getChildAt(0) != null) {
            ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#EC407A"));
        }
        // The spinner also reports its initial selection, position 0 ("Show all"), which calls
        // showAll again.
        singleImg(parent.getItemAtPosition(position).toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }

    /**
     * Crating ArrayList Of images from the front image column, and setting the image to the recycler view.
     */
    private void showAll() {

        final int imagesIndex = c.getColumnIndex("frontImg");

        ArrayList<String> imagesArrayList = new ArrayList<String>();

        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String[] imagesArray = null;
            // A row with a null frontImg adds nothing.
            if(c.getString(imagesIndex) != null){
            imagesArray = c.getString(imagesIndex).split(",");
            }

            if(imagesArray != null) {
                for (int i = 0; i < imagesArray.length; i++) {
                    // Empty pieces are skipped, so "a.jpg,,b.jpg" gives two paths.
                    if (!imagesArray[i].isEmpty()){
                        imagesArrayList.add(imagesArray[i]);
                    }

                }
            }

        }

        adapter = new PhotoRecyclerViewAdapter(getContext(), imagesArrayList);
        recycleListView.setAdapter(adapter);
    }

    /**
     * Using this method for choosing what photos to show.
     * The side image column holds tags, each followed by an image path; the paths after the chosen tag are shown.
     * @param tag the tag chosen in the spinner, or "Show all" for all the front images
     */
    private void singleImg(String tag) {
        // This literal must match the first entry added in getTagsArray.
        if (tag.equals("Show all")) {
            showAll();

        } else {
            final int imagesIndex = c.getColumnIndex("sideImg");
            ArrayList<String> imagesArrayList = new ArrayList<String>();

            for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String[] imagesArray = null;
                if(c.getString(imagesIndex) != null){
                    imagesArray = c.getString(imagesIndex).split(",");
                }

                if(imagesArray != null) {
                    for (int i = 0; i < imagesArray.length; i++) {
                        // The sideImg value alternates tag and path, so the path for a tag sits at
                        // i+1. For example, "front,a.jpg,back,b.jpg" with the tag "back" adds
                        // b.jpg.
                        if (imagesArray[i].equals(tag)) {
                            imagesArrayList.add(imagesArray[i+1]);
                        }

                    }
                }

            }

            adapter = new PhotoRecyclerViewAdapter(getContext(), imagesArrayList);
            recycleListView.setAdapter(adapter);
        }
    }

    /**
     * Using this method for extracting the tags from the side image column of the data base.
     * The tags are at every second position of the column value, the image paths between them.
     * @return "Show all" followed by every distinct tag, used to build the spinner data.
     */
    private ArrayList<String> getTagsArray() {

        final int imagesIndex = c.getColumnIndex("sideImg");

        Set<String> set = new HashSet<String>();

        ArrayList<String> tagsArrayList = new ArrayList<String>();

        tagsArrayList.add("Show all");

        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String[] imagesArray = null;
            if(c.getString(imagesIndex) != null){
                imagesArray = c.getString(imagesIndex).split(",");
            }
            if(imagesArray != null) {
                for (int i = 0; i < imagesArray.length; i++) {

                    System.out.println(imagesArray[i]);
                }
                // Stepping by 2 reads only the tag positions (even indices). For example,
                // "front,a.jpg,back,b.jpg" adds front and back.
                for (int i = 0; i < imagesArray.length; i += 2) {

                    System.out.println(imagesArray[i]);


                    if (!imagesArray[i].isEmpty()) {
                        set.add(imagesArray[i]);

                    }
                }
            }
        }
        // The tags come from a HashSet, so their spinner order is not fixed. Only "Show all" is
        // always first.
        tagsArrayList.addAll(set);
        return tagsArrayList;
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
