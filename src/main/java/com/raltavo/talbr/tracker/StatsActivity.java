/*
 * Shows lifting records and body-measurement statistics in a Fragment backed by a local SQLite
 * database. onCreateView finds the views, opens the database, fills the rep spinner and calls
 * measures and makeDate. Each spinner selection then runs prs, which scans the prs table and
 * writes the best and second-best result per exercise. Clicks on the four date fields open
 * calendar dialogs that accept only days with stored rows and, once an end day is picked, show end
 * minus start for each measure. The db field is shared by every query and stays open from
 * onCreateView to onDestroyView.
 */
package com.raltavo.talbr.tracker;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements both listener interfaces itself, so the spinner and the four date fields all send
 * their events to this one object.
 */
public class StatsActivity extends Fragment implements AdapterView.OnItemSelectedListener
        , View.OnClickListener {

    /**
     * Per exercise, these show the best weight for the chosen rep count, or the best set as
     * "weight x reps" when the spinner is at position 0.
     */
    private TextView squatLastPr, deadLiftLastPr, benchLastPr, pressLastPr, rowLastPr;
    private Spinner spinner;
    /**
     * Latest stored body weight and measurements, filled once by measures from the newest row of
     * each table.
     */
    private TextView weight, arms, chest, waist, legs, calf, bodyFat;
    /**
     * Differences, end minus start, for the picked date range; weightChange is set by the weight
     * dialog and the rest by the measurement dialog.
     */
    private TextView weightChange, armsChange, chestChange, waistChange, legsChange, calfChange, bodyFatChange;
    /**
     * Second-best value per exercise, in the same format as the matching last-PR view.
     */
    private TextView squatChange, benchChange, deadLiftChange, pressChange, rowChange;
    /**
     * Date fields holding dd/MM/yyyy text; the end dialogs parse the start field back with that
     * pattern, so the text format and the parse pattern must stay the same.
     */
    private TextView startDate, endDate;
    /**
     * Cursor field reused by measures and prs; each call reassigns it before querying.
     */
    private Cursor c;
    /**
     * Opened in onCreateView and closed in onDestroyView; every query here, including the cursors
     * held open by the dialogs, needs it to be open.
     */
    private SQLiteDatabase db;
    private TextView weightStartDate, weightEndDate;
    /**
     * lastPosition keeps the spinner index so onResume can rebuild the same PR view; the weight
     * pair holds the values picked in the weight dialog.
     */
    private int lastPosition = 0, weightStart = 0, weightEnd = 0;
    /**
     * Values copied from the rows picked as range start and end; a change is computed only after
     * an end pick, using whatever start was last stored, which is 0 if none was picked.
     */
    private int chestStart = 0, chestEnd = 0, armsStart = 0, armsEnd = 0, waistStart = 0, waistEnd = 0;
    private int legsStart = 0, legsEnd = 0, calfStart = 0, calfEnd = 0, bfStart = 0, bfEnd = 0;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private Calendar calendar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.activity_stats, container, false);
        calendar = Calendar.getInstance();
        // Must run before measures and makeDate, which write to these views and set listeners on
        // them.
        findViews(view);
        DbHelper dbHelper = new DbHelper(getContext());
        db = dbHelper.getWritableDatabase();
        // Position 0 selects best-lift scoring; positions 1 to 5 equal the rep count, since prs
        // compares the spinner position directly with the reps column.
        String[] parameters = {"Best lift", "1 RM", "2 RM", "3 RM", "4 RM", "5 RM"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_style, parameters);
        spinner.setAdapter(adapter);
        // onItemSelected calls prs with the selected position, so the PR views are filled from the
        // selection rather than directly in onCreateView.
        spinner.setOnItemSelectedListener(this);
        measures();
        makeDate();
        return view;
    }

    /**
     * Fills the latest measurement and weight views from the newest row of each table, then wires
     * the four date fields to onClick. With an empty table, the views keep their layout text.
     */
    private void measures() {
        // Getting last meas
        c = db.rawQuery("SELECT * FROM Measurements ORDER BY DateToSort DESC", null);
        // DESC order on DateToSort puts the newest row first, so moveToFirst lands on it.
        c.moveToFirst();
        // The count check skips reading from an empty result, where moveToFirst leaves no current
        // row.
        if (c.getCount() > 0) {
            arms.setText(c.getString(c.getColumnIndex("Arms")));
            chest.setText(c.getString(c.getColumnIndex("Chest")));
            waist.setText(c.getString(c.getColumnIndex("Waist")));
            legs.setText(c.getString(c.getColumnIndex("Legs")));
            calf.setText(c.getString(c.getColumnIndex("Calf")));
            bodyFat.setText(c.getString(c.getColumnIndex("BF")));
        }
        c.close();
        c = db.rawQuery("SELECT * FROM weight ORDER BY DateToSort DESC", null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            weight.setText(c.getString(c.getColumnIndex("Weigth")));
        }
        c.close();


        // onClick tells these four fields apart by their view tags, not their ids.
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);

        weightStartDate.setOnClickListener(this);
        weightEndDate.setOnClickListener(this);
    }

    /**
     * Recomputes the best and second-best value per exercise from every prs row for the given
     * spinner position. With spinnerReps 1 to 5, only rows whose reps equal it count, compared by
     * raw weight; with 0, rows whose reps differ from 0 are ranked by calculateBestLift. Example
     * for squat at 3 reps: weights 100, 110, 105 read in that order give best 110 and previous
     * 105. An exercise with no qualifying row shows 0.
     */
    private void prs(int spinnerReps) {
        // Labels used at position 0; they stay "0" for an exercise with no scored row.
        String bestSquatString = "0", bestBenchString = "0", bestDeadLiftString = "0";
        String bestPressString = "0", bestRowString = "0";
        String previousBestSquatString = "0", previousBestBenchString = "0";
        String previousBestDeadLiftString = "0";
        String previousBestPressString = "0", previousBestRowString = "0";

        c = db.rawQuery("SELECT * FROM prs ORDER BY DateToSort DESC", null);
        // The column index is read once; the loop skips rows whose exercisevalue is empty before
        // the switch reads it as an int.
        int exercise = c.getColumnIndex("exercisevalue");
        // Best and second-best raw weights for exact-rep mode; starting at 0 means a weight of 0
        // or less never replaces them.
        int squatPr = 0, benchPr = 0, deadLiftPr = 0, pressPr = 0, rowPr = 0;
        int squatPreviousPr = 0, benchPreviousPr = 0, deadLiftPreviousPr = 0;
        int pressPreviousPr = 0, rowPreviousPr = 0;
        // Scores paired with the labels above; a set must beat a score strictly, so on a tie the
        // row read first keeps its place.
        float bestSquatCalculate = 0, bestBenchCalculate = 0, bestDeadLiftCalculate = 0;
        float bestPressCalculate = 0, bestRowCalculate = 0;
        float previousBestSquatCalculate = 0, previousBestBenchCalculate = 0;
        float previousBestDeadLiftCalculate = 0, previousBestPressCalculate = 0;
        float previousBestRowCalculate = 0;
        // Rows arrive newest first because of the DESC order; the order only decides which of two
        // equal results is kept.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (!c.getString(exercise).isEmpty()) {
                int weight = c.getInt(c.getColumnIndex("weight"));
                int reps = c.getInt(c.getColumnIndex("reps"));
                // exercise values: 0 squat, 1 bench press, 2 deadlift, 3 press, 4 row
                switch (c.getInt(exercise)) {
                    case 0:
                        // Exact rep match compares raw weights. A weight equal to the best does
                        // not move into second place, so two equal top lifts leave the previous
                        // value lower.
                        if (reps == spinnerReps) {
                            if (weight > squatPr) {
                                squatPreviousPr = squatPr;
                                squatPr = weight;
                            } else if (weight > squatPreviousPr) {
                                squatPreviousPr = weight;
                            }
                        } else {
                            // Rows with another rep count matter only in best-lift mode; at
                            // positions 1 to 5 they are ignored.
                            if (spinnerReps == 0) {
                                // The score ranks rows by weight and reps together, and a new
                                // best moves the old best to second place. The label keeps the
                                // raw weight and reps so the user sees the actual set.
                                if (calculateBestLift(weight, reps) > bestSquatCalculate) {
                                    // The old best is shifted down before being overwritten, which
                                    // keeps best >= previous.
                                    previousBestSquatCalculate = bestSquatCalculate;
                                    previousBestSquatString = bestSquatString;
                                    bestSquatCalculate = calculateBestLift(weight, reps);
                                    bestSquatString = weight + " x " + reps;
                                } else if (calculateBestLift(weight, reps)
                                        > previousBestSquatCalculate) {
                                    previousBestSquatCalculate = calculateBestLift(weight, reps);
                                    previousBestSquatString = weight + " x " + reps;
                                }
                            }
                        }
                        break;
                    // Bench, deadlift, press and row repeat the squat logic, each with its own
                    // variables.
                    case 1:
                        if (reps == spinnerReps) {
                            if (weight > benchPr) {
                                benchPreviousPr = benchPr;
                                benchPr = weight;
                            } else if (weight > benchPreviousPr) {
                                benchPreviousPr = weight;
                            }
                        } else {
                            if (spinnerReps == 0) {
                                if (calculateBestLift(weight, reps) > bestBenchCalculate) {
                                    previousBestBenchCalculate = bestBenchCalculate;
                                    previousBestBenchString = bestBenchString;
                                    bestBenchCalculate = calculateBestLift(weight, reps);
                                    bestBenchString = weight + " x " + reps;
                                } else if (calculateBestLift(weight, reps)
                                        > previousBestBenchCalculate) {
                                    previousBestBenchCalculate = calculateBestLift(weight, reps);
                                    previousBestBenchString = weight + " x " + reps;
                                }
                            }
                        }
                        break;
                    case 2:
                        if (reps == spinnerReps) {
                            if (weight > deadLiftPr) {
                                deadLiftPreviousPr = deadLiftPr;
                                deadLiftPr = weight;
                            } else if (weight > deadLiftPreviousPr) {
                                deadLiftPreviousPr = weight;
                            }
                        } else {
                            if (spinnerReps == 0) {
                                if (calculateBestLift(weight, reps) > bestDeadLiftCalculate) {
                                    previousBestDeadLiftCalculate = bestDeadLiftCalculate;
                                    previousBestDeadLiftString = bestDeadLiftString;
                                    bestDeadLiftCalculate = calculateBestLift(weight, reps);
                                    bestDeadLiftString = weight + " x " + reps;
                                } else if (calculateBestLift(weight, reps)
                                        > previousBestDeadLiftCalculate) {
                                    previousBestDeadLiftCalculate =
                                            calculateBestLift(weight, reps);
                                    previousBestDeadLiftString = weight + " x " + reps;
                                }
                            }
                        }
                        break;
                    case 3:
                        if (reps == spinnerReps) {
                            if (weight > pressPr) {
                                pressPreviousPr = pressPr;
                                pressPr = weight;
                            } else if (weight > pressPreviousPr) {
                                pressPreviousPr = weight;
                            }
                        } else {
                            if (spinnerReps == 0) {
                                if (calculateBestLift(weight, reps) > bestPressCalculate) {
                                    previousBestPressCalculate = bestPressCalculate;
                                    previousBestPressString = bestPressString;
                                    bestPressCalculate = calculateBestLift(weight, reps);
                                    bestPressString = weight + " x " + reps;
                                } else if (calculateBestLift(weight, reps)
                                        > previousBestPressCalculate) {
                                    previousBestPressCalculate = calculateBestLift(weight, reps);
                                    previousBestPressString = weight + " x " + reps;
                                }
                            }
                        }
                        break;
                    case 4:
                        if (reps == spinnerReps) {
                            if (weight > rowPr) {
                                rowPreviousPr = rowPr;
                                rowPr = weight;
                            } else if (weight > rowPreviousPr) {
                                rowPreviousPr = weight;
                            }
                        } else {
                            if (spinnerReps == 0) {
                                if (calculateBestLift(weight, reps) > bestRowCalculate) {
                                    previousBestRowCalculate = bestRowCalculate;
                                    previousBestRowString = bestRowString;
                                    bestRowCalculate = calculateBestLift(weight, reps);
                                    bestRowString = weight + " x " + reps;
                                } else if (calculateBestLift(weight, reps)
                                        > previousBestRowCalculate) {
                                    previousBestRowCalculate = calculateBestLift(weight, reps);
                                    previousBestRowString = weight + " x " + reps;
                                }
                            }
                        }
                        break;
                    // Rows with any other exercise code are ignored.
                    default:
                        break;
                }
            }
        }
        // Closed before the views are written; the next call reassigns c with a new query.
        c.close();
        // Position 0 shows the "weight x reps" label of the top-scoring set; other positions show
        // the raw best weight.
        if (spinnerReps == 0) {
            squatLastPr.setText(bestSquatString);
            benchLastPr.setText(bestBenchString);
            deadLiftLastPr.setText(bestDeadLiftString);
            pressLastPr.setText(bestPressString);
            rowLastPr.setText(bestRowString);
        } else {
            squatLastPr.setText(String.valueOf(squatPr));
            benchLastPr.setText(String.valueOf(benchPr));
            deadLiftLastPr.setText(String.valueOf(deadLiftPr));
            pressLastPr.setText(String.valueOf(pressPr));
            rowLastPr.setText(String.valueOf(rowPr));
        }
        // The change views show the second-best value, not a difference between two values.
        if (spinnerReps == 0) {
            squatChange.setText(previousBestSquatString);
            deadLiftChange.setText(previousBestDeadLiftString);
            benchChange.setText(previousBestBenchString);
            pressChange.setText(previousBestPressString);
            rowChange.setText(previousBestRowString);
        } else {
            squatChange.setText(String.valueOf(squatPreviousPr));
            deadLiftChange.setText(String.valueOf(deadLiftPreviousPr));
            benchChange.setText(String.valueOf(benchPreviousPr));
            pressChange.setText(String.valueOf(pressPreviousPr));
            rowChange.setText(String.valueOf(rowPreviousPr));
        }
    }

    /**
     * Binds every field to its view in the inflated layout; it must run before any method that
     * reads these fields.
     */
    private void findViews(View view) {
        spinner = view.findViewById(R.id.spinner);
        squatLastPr = view.findViewById(R.id.squat_last_pr);
        deadLiftLastPr = view.findViewById(R.id.deadlift_last_pr);
        benchLastPr = view.findViewById(R.id.bench_last_pr);
        pressLastPr = view.findViewById(R.id.press_last_pr);
        rowLastPr = view.findViewById(R.id.row_last_pr);
        squatChange = view.findViewById(R.id.squat_change);
        deadLiftChange = view.findViewById(R.id.deadlift_change);
        benchChange = view.findViewById(R.id.bench_change);
        pressChange = view.findViewById(R.id.press_change);
        rowChange = view.findViewById(R.id.row_change);
        weight = view.findViewById(R.id.weight_last_record);
        chest = view.findViewById(R.id.chest_last_record);
        arms = view.findViewById(R.id.arms_last_record);
        waist = view.findViewById(R.id.waist_last_record);
        legs = view.findViewById(R.id.legs_last_record);
        calf = view.findViewById(R.id.calf_last_record);
        bodyFat = view.findViewById(R.id.bodyfat_last_record);
        weightChange = view.findViewById(R.id.weight_change_previous);
        chestChange = view.findViewById(R.id.chest_change_previous);
        armsChange = view.findViewById(R.id.arms_change_previous);
        waistChange = view.findViewById(R.id.waist_change_previous);
        legsChange = view.findViewById(R.id.legs_change_previous);
        calfChange = view.findViewById(R.id.calf_change_previous);
        bodyFatChange = view.findViewById(R.id.bodyfat_change_previous);
        startDate = view.findViewById(R.id.start_date);
        endDate = view.findViewById(R.id.end_date);
        weightStartDate = view.findViewById(R.id.weight_start_date);
        weightEndDate = view.findViewById(R.id.weight_end_date);
    }

    /**
     * Recolors the spinner's visible item, recomputes the PR views for the new position and saves
     * that position for onResume.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // getChildAt(0) is null when the spinner has no laid-out child yet, and the recolor is
        // then skipped.
        if (parent.getChildAt(0) != null) {
            ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#125688"));
        }
        prs(position);
        lastPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Estimated one-rep maximum = weight * (1 + reps / 30). Example: 100 x 5 gives 116.7, and
     * 120 x 1 gives 124.0. The 30f literal forces float division, so small rep counts do not
     * collapse to 0.
     */
    private float calculateBestLift(int weight, int reps) {
        float w = weight;
        System.out.println(reps);
        float r = 1 + reps / 30f;
        System.out.println(r);
        w = w * r;
        return w;
    }

    /**
     * Reruns prs with the saved spinner position each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // c is first set in onCreateView via measures, so this only skips when the view was never
        // created. c is closed after each use, and prs runs its own query.
        if (c != null) {
            prs(lastPosition);
        }
    }

    /**
     * Start fields open their dialog with isFirst true. The measurement pair uses datePickerDialog
     * and the weight pair uses weightDatePickerDialog; a tag that matches none of the four does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag().equals("start")) {
            datePickerDialog(startDate, true);
        } else if (v.getTag().equals("end")) {
            datePickerDialog(endDate, false);
        } else if (v.getTag().equals("weight_start")) {
            weightDatePickerDialog(weightStartDate, true);
        } else if (v.getTag().equals("weight_end")) {
            weightDatePickerDialog(weightEndDate, false);
        }
    }

    /**
     * Sets all four date fields to today as dd/MM/yyyy, the same pattern the dialogs format and
     * parse with.
     */
    private void makeDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String date = simpleDateFormat.format(new Date());
        startDate.setText(date);
        endDate.setText(date);
        weightStartDate.setText(date);
        weightEndDate.setText(date);
    }

    /**
     * Opens a calendar for picking a measurement range boundary. Days with a Measurements row are
     * marked. A day is accepted only if a row exists for it, and for the end boundary only if it
     * falls after the current start date. The cursor stays open while the dialog shows, because
     * the click listener re-scans it on every tap.
     */
    private void datePickerDialog(final TextView dateTV, final boolean isFirst) {
        // init dialog
        final AlertDialog.Builder myDialog = new AlertDialog.Builder(getContext());
        // Inflated with a null parent because the AlertDialog attaches the view through setView.
        final View myDialogView = getActivity().getLayoutInflater().inflate(R.layout.date_picker_dialog, null);
        final CompactCalendarView calendarView =  myDialogView.findViewById(R.id.calendar_view);
        final TextView dateTextView = myDialogView.findViewById(R.id.calendar_text_view);

        // setup calendar view
        dateTextView.setText(new SimpleDateFormat("MMMM - yyyy")
                .format(calendarView.getFirstDayOfCurrentMonth()));

        // setup dialog
        if (isFirst) {
            myDialog.setTitle("From: ");
        } else {
            myDialog.setTitle("To: ");
        }
        myDialog.setView(myDialogView);
        final AlertDialog dialog = myDialog.create();
        dialog.show();

        // get date from db and add them to the calendar ad event
        final Cursor measures = db.rawQuery("SELECT * FROM Measurements ORDER BY DateToSort", null);
        measures.moveToFirst();
        while(!measures.isAfterLast()) {
            calendarView.addEvent(new Event(Color.parseColor("#EC407A")
                    , measures.getLong(measures.getColumnIndex("DateToSort"))));
            measures.moveToNext();
        }
        // Closing on dismiss ties the cursor's life to the dialog, whether it ends by a pick or by
        // the user leaving it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                measures.close();
            }
        });

        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // match stays 0 when no row falls on the day, becomes 1 when the day is accepted,
                // and 3 when a row exists but the day is not after the start.
                int match = 0;
                // Start is reread from the startDate text on each click, so it reflects a start
                // just picked in the previous dialog.
                Date start = new SimpleDateFormat("dd/MM/yyyy")
                        .parse(startDate.getText().toString(), new ParsePosition(0));
                // Rows are matched by comparing this dd/MM/yyyy string with the Date column as
                // text, so the stored text must use the same pattern.
                String date = new SimpleDateFormat("dd/MM/yyyy").format(dateClicked);
                // The loop does not stop at a match; with several rows on one day, the last one
                // read sets the values and the match code.
                for (measures.moveToFirst(); !measures.isAfterLast(); measures.moveToNext()) {
                    if (measures.getString(measures.getColumnIndex("Date")).equals(date)) {
                        // The start boundary accepts any day with data; the end boundary needs a
                        // day that after reports as strictly later than the parsed start.
                        if (isFirst || dateClicked.after(start)) {
                            match = 1;
                            if (isFirst) {
                                chestStart = measures.getInt(measures.getColumnIndex("Chest"));
                                armsStart =  measures.getInt(measures.getColumnIndex("Arms"));
                                waistStart =  measures.getInt(measures.getColumnIndex("Waist"));
                                legsStart =  measures.getInt(measures.getColumnIndex("Legs"));
                                calfStart =  measures.getInt(measures.getColumnIndex("Calf"));
                                bfStart =  measures.getInt(measures.getColumnIndex("BF"));
                            } else {
                                chestEnd = measures.getInt(measures.getColumnIndex("Chest"));
                                armsEnd =  measures.getInt(measures.getColumnIndex("Arms"));
                                waistEnd =  measures.getInt(measures.getColumnIndex("Waist"));
                                legsEnd =  measures.getInt(measures.getColumnIndex("Legs"));
                                calfEnd =  measures.getInt(measures.getColumnIndex("Calf"));
                                bfEnd =  measures.getInt(measures.getColumnIndex("BF"));
                            }
                        } else {
                            match = 3;
                        }
                    }
                }
                // Case 3 has no break, but it is the last case, so control simply leaves the
                // switch.
                switch (match) {
                    // NO MATCH
                    case 0 :
                        Toast.makeText(getContext(), "No data", Toast.LENGTH_SHORT).show();
                        break;

                    //MATCH FOUND
                    case 1 :
                        // The field keeps the picked day so the end dialog and later clicks can
                        // parse it.
                        dateTV.setText(date);
                        if (!isFirst) {
                            // Example: chest 100 at the start and 97 at the end shows -3.
                            chestChange.setText(String.valueOf(chestEnd - chestStart));
                            armsChange.setText(String.valueOf(armsEnd - armsStart));
                            waistChange.setText(String.valueOf(waistEnd - waistStart));
                            legsChange.setText(String.valueOf(legsEnd - legsStart));
                            calfChange.setText(String.valueOf(calfEnd - calfStart));
                            bodyFatChange.setText(String.valueOf(bfEnd - bfStart));
                        }
                        // Dismissal waits 100 ms on the thread that created the Handler; after a
                        // start pick, the end dialog opens next, chaining the two picks.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (isFirst) {
                                    datePickerDialog(endDate, false);
                                }
                            }
                        }, 100);
                        break;

                    // MATCH FOUND, DATE NOT AFTER START DATE
                    case 3 :
                        Toast.makeText(getContext()
                                , "Pick date after " + startDate.getText(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                dateTextView.setText(new SimpleDateFormat("MMMM - yyyy").format(firstDayOfNewMonth));
            }
        });
    }

    /**
     * Same flow as datePickerDialog, but over the weight table and weightStartDate: it stores only
     * the Weigth value and writes the difference to weightChange.
     */
    private void weightDatePickerDialog(final TextView dateTV, final boolean isFirst) {
        // init dialog
        final AlertDialog.Builder myDialog = new AlertDialog.Builder(getContext());
        final View myDialogView = getActivity().getLayoutInflater().inflate(R.layout.date_picker_dialog, null);
        final CompactCalendarView calendarView =  myDialogView.findViewById(R.id.calendar_view);
        final TextView dateTextView = myDialogView.findViewById(R.id.calendar_text_view);

        // setup calendar view
        dateTextView.setText(new SimpleDateFormat("MMMM - yyyy").format(calendarView.getFirstDayOfCurrentMonth()));

        // setup dialog
        if (isFirst) {
            myDialog.setTitle("From: ");
        } else {
            myDialog.setTitle("To: ");
        }
        myDialog.setView(myDialogView);
        final AlertDialog dialog = myDialog.create();
        dialog.show();

        // get date from db and add them to calendar as event
        final Cursor cursor = db.rawQuery("SELECT * FROM weight ORDER BY DateToSort", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            calendarView.addEvent(new Event(Color.parseColor("#EC407A")
                    , cursor.getLong(cursor.getColumnIndex("DateToSort"))));
            cursor.moveToNext();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                cursor.close();
            }
        });

        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                int match = 0;
                Date start = new SimpleDateFormat("dd/MM/yyyy")
                        .parse(weightStartDate.getText().toString(), new ParsePosition(0));
                String date = new SimpleDateFormat("dd/MM/yyyy").format(dateClicked);
                // The loop never breaks, so the last matching row of the day sets the value.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("Date")).equals(date)) {
                        if (isFirst || dateClicked.after(start)) {
                            match = 1;
                            if (isFirst) {
                                weightStart = cursor.getInt(cursor.getColumnIndex("Weigth"));
                            } else {
                                weightEnd = cursor.getInt(cursor.getColumnIndex("Weigth"));
                            }
                        } else {
                            match = 3;
                        }
                    }
                }
                switch (match) {
                    // NO MATCH
                    case 0 :
                        Toast.makeText(getContext(), "No data", Toast.LENGTH_SHORT).show();
                        break;

                    //MATCH FOUND
                    case 1 :
                        dateTV.setText(date);
                        if (!isFirst) {
                            // Example: 82 at the start and 80 at the end shows -2.
                            weightChange.setText(String.valueOf(weightEnd - weightStart));
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (isFirst) {
                                    // After a start pick, opens the end-date dialog, as the
                                    // measurement dialog does.
                                    weightDatePickerDialog(weightEndDate, false);
                                }
                            }
                        }, 100);
                        break;

                    // MATCH FOUND, DATE NOT AFTER START DATE
                    case 3 : Toast.makeText(getContext()
                            , "Pick date after " + weightStartDate.getText()
                            , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Keeps the header in step with the month shown in the calendar.
                dateTextView.setText(new SimpleDateFormat("MMMM - yyyy").format(firstDayOfNewMonth));
            }
        });
    }

    /**
     * The next onCreateView opens its own database, so this one closes with this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }
}
