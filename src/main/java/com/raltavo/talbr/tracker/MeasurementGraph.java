/*
 * Draws a line chart of one body metric over time, read from either the weight table or the
 * Measurements table, with a smaller preview chart whose selected window drives the main chart's
 * visible range. onCreateView opens the database and draws weight first; choosing an item in the
 * spinner calls newGraph, which re-queries, resets the running bounds and rebuilds the chart.
 * generateData works only on shared fields: it reads the cursor and the two column indexes and
 * writes the point list, min, max and the next x position z, so callers must set the first three
 * and reset the last three before calling it. The database and current cursor stay open until
 * onDestroyView.
 */
package com.raltavo.talbr.tracker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PreviewLineChartView;

public class MeasurementGraph extends Fragment implements AdapterView.OnItemSelectedListener
{
    private LineChartView chart;
    private PreviewLineChartView previewChart;
    private LineChartData data;
    private LineChartData previewData;
    private Spinner spinner;

    private SQLiteDatabase db;
    private Cursor cursor;
    private int parameterCol;
    private int dateCol;
    private List<PointValue> values;

    private Viewport v;

    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = true;
    private boolean hasLabels = true;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = false;
    private float min;
    /**
     * Starts at 0 so the first positive value raises it; newGraph sets it back to 0 before each
     * rebuild.
     */
    private float max=0f;
    private float dx;
    /**
     * x position for the next point; values get x 1, 2, 3 and so on, so after three points z is 4
     * and serves as the viewport's right edge.
     */
    private float z=1f;

    /**
     * Column name of the metric on screen, kept so onResume can redraw the same one.
     */
    private String lastParameter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_measurment_graph,container,false);

        //open  data base
        DbHelper dbHelper = new DbHelper(getContext());
        db = dbHelper.getWritableDatabase();

        // Ordering by DateToSort makes the points and their date labels run in time order from
        // left to right.
        cursor = db.rawQuery("SELECT * FROM weight ORDER BY DateToSort", null);
        dateCol = cursor.getColumnIndex(DbHelper.weightTable.COL_DATE2);
        parameterCol = cursor.getColumnIndex(DbHelper.weightTable.COL_WEIGHT);

        // Needs the cursor and both column indexes set just above; it fills data and previewData,
        // which the charts take next.
        generateData();

        chart = (LineChartView) view.findViewById(R.id.chart);
        previewChart = (PreviewLineChartView) view.findViewById(R.id.previewChart);

        chart.setLineChartData(data);

        previewChart.setLineChartData(previewData);

        // Dragging or resizing the preview's window moves the main chart to the same range.
        previewChart.setViewportChangeListener(new ViewportChangeListener() {
            @Override
            public void onViewportChanged(Viewport viewport) {
                chart.setCurrentViewport(viewport);
            }
        });

        chart.setZoomEnabled(true);
        chart.setZoomType(ZoomType.HORIZONTAL);
        // The y range is padded by 2 on each side and x runs from 0 to z; for values from 70 to 75
        // the bounds are 68 to 77.
        v = new Viewport(chart.getMaximumViewport());
        v.bottom = min-2;
        v.top = max+2;
        v.left = 0;
        v.right= z;

        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        chart.setViewportCalculationEnabled(false);
        chart.setHorizontalScrollBarEnabled(true);

        Viewport tempViewport = new Viewport(chart.getMaximumViewport());
        // One fifth of the width is cut from each side, so for a range 0 to 5 the preview window
        // starts at 1 to 4.
        dx = tempViewport.width() / 5;
        tempViewport.inset(dx, 0);
        previewChart.setCurrentViewportWithAnimation(tempViewport);
        previewChart.setMaximumViewport(v);


        spinner = (Spinner) view.findViewById(R.id.spinner);
        String[] parameters = {"Weight", "Chest", "Arms", "Waist", "Legs", "Calf", "Body fat"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item,parameters);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        lastParameter = DbHelper.weightTable.COL_WEIGHT;

        return view;
    }

    /**
     * The first loop seeds min with a value from the data, the last non-empty one it meets,
     * because a min left at 0 would stay below every positive value; the second loop then lowers
     * it to the true minimum.
     */
    private void generateData()
    {
        List<AxisValue> axisXlist = new ArrayList<>();
        values = new ArrayList<>();

        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            // Rows with an empty value for this metric get no point and do not advance z.
            if(!cursor.getString(parameterCol).isEmpty()) {
                min = Float.valueOf(cursor.getString(parameterCol));
            }
            cursor.moveToNext();
        }

        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            if(!cursor.getString(parameterCol).isEmpty()) {
                values.add(new PointValue(z, Float.parseFloat(cursor.getString(parameterCol))));
                // Date must have at least three slash-separated parts because index 2 is read; the
                // label keeps only the first two, joined by a slash.
                String[] tempDate = cursor.getString(dateCol).split("/");
                tempDate[2].substring(2);
                String finalString = tempDate[0] + "/" + tempDate[1];
                axisXlist.add(new AxisValue(z).setLabel(finalString));
                z++;
                if (Float.valueOf(cursor.getString(parameterCol)) > max) {
                    max = Float.valueOf(cursor.getString(parameterCol));
                }
                if (Float.valueOf(cursor.getString(parameterCol)) < min) {
                    min = Float.valueOf(cursor.getString(parameterCol));
                }
            }
            cursor.moveToNext();
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(values);
        // Point labels show one decimal place.
        line.setFormatter(new SimpleLineChartValueFormatter(1));
        line.setColor(Color.parseColor("#125688"));
        line.setShape(shape);
        line.setCubic(isCubic);
        line.setFilled(isFilled);
        line.setHasLabels(hasLabels);
        line.setHasLabelsOnlyForSelected(hasLabelForSelected);
        line.setHasLines(hasLines);
        line.setHasPoints(hasPoints);

        line.setAreaTransparency(15);

        lines.add(line);
        data = new LineChartData(lines);
        // Copied before the axes are attached below, so the preview chart draws the line without
        // axis labels.
        previewData = new LineChartData(data);

        Axis axisX = new Axis(axisXlist).setHasLines(true);
        Axis axisY = new Axis().setHasLines(true);
        axisX.setTextColor(Color.BLACK);
        axisY.setTextColor(Color.BLACK);
        axisX.setTextSize(12);
        axisY.setTextSize(14);
        axisX.setHasTiltedLabels(true);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Child 0 is the spinner's displayed item, recoloured on each selection; a page built
        // again reports its restored selection before that child exists.
        TextView textView = (TextView) parent.getChildAt(0);
        if (textView != null) {
            textView.setTextColor(Color.parseColor("#EC407A"));
        }

        // Positions follow the order of the spinner's parameters array: 0 reads the weight table,
        // 1 to 6 read Measurements columns.
        switch(position)
        {
            case 0:
                newGraph(DbHelper.weightTable.COL_WEIGHT);
                break;
            case 1:
                newGraph(DbHelper.measuresTable.COL_CHEST);
                break;
            case 2:
                newGraph(DbHelper.measuresTable.COL_ARMS);
                break;
            case 3:
                newGraph(DbHelper.measuresTable.COL_WAIST);
                break;
            case 4:
                newGraph(DbHelper.measuresTable.COL_LEGS);
                break;
            case 5:
                newGraph(DbHelper.measuresTable.COL_CALF);
                break;
            case 6:
                newGraph(DbHelper.measuresTable.COL_BF);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void newGraph(String parameter){

        lastParameter = parameter;

        // The previous graph's cursor is done with. This is a reference comparison. It works
        // because callers pass this same constant; an equal string from elsewhere would query
        // Measurements.
        cursor.close();
        if(parameter ==  DbHelper.weightTable.COL_WEIGHT ){
        cursor = db.rawQuery("SELECT * FROM weight ORDER BY DateToSort", null);
        } else {
            cursor = db.rawQuery("SELECT * FROM Measurements ORDER BY DateToSort", null);
        }
        // The weight constant also works for Measurements because both tables name this column
        // "Date".
        dateCol = cursor.getColumnIndex(DbHelper.weightTable.COL_DATE2);
        parameterCol = cursor.getColumnIndex(parameter);


        // generateData only raises max, lowers min and increments z, so without this reset the
        // previous metric's bounds and x positions would carry over.
        min=0f;
        max=0f;
        z=1f;
        generateData();

        chart.setLineChartData(data);
        previewChart.setLineChartData(previewData);
        previewChart.setViewportChangeListener(new ViewportChangeListener() {
            @Override
            public void onViewportChanged(Viewport viewport) {
                chart.setCurrentViewport(viewport);
            }
        });
        v = new Viewport(chart.getMaximumViewport());
        v.bottom = min-2;
        v.top = max+2;
        v.left = 0;
        v.right= z;
        chart.setMaximumViewport(v);
        chart.setViewportCalculationEnabled(false);
        chart.setHorizontalScrollBarEnabled(true);

        Viewport tempViewport = new Viewport(chart.getMaximumViewport());
        // z below 5 means at most three points were plotted, and the preview window is the middle
        // half; otherwise it spans from 0.6 of the width to the right edge, so for nine points (z
        // 10) the window is 6 to 10.
        if(z < 5 ) {
            dx = tempViewport.width() / 4;
            tempViewport.inset(dx, 0);
        } else {
            tempViewport.right = v.width();
            tempViewport.left = (v.width()/2)+(v.width()/10);
        }
        previewChart.setCurrentViewportWithAnimation(tempViewport);
        previewChart.setMaximumViewport(v);
        System.out.println(v.width());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after onCreateView too, so every return to this screen re-queries and shows entries
        // added in the meantime.
        newGraph(lastParameter);
    }

    /**
     * The next onCreateView opens its own database and cursor, so these close with this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cursor.close();
        db.close();
    }
}
