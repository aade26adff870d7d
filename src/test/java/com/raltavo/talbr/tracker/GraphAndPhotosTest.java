/*
 * Checks the Graph tab's line chart and the Photos tab's grid and tag spinner against rows
 * inserted straight into the weight and Measurements tables.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class GraphAndPhotosTest {

    /**
     * The points of the first line must have x values 1, 2, 3 and so on in order, with the given y
     * values. The bottom axis labels, joined by spaces, must equal labels, and the size check
     * catches extra points.
     */
    private static void assertPoints(LineChartView chart, String labels, float... values) {
        List<PointValue> points = chart.getLineChartData().getLines().get(0).getValues();
        List<AxisValue> axis = chart.getLineChartData().getAxisXBottom().getValues();
        String shown = "";
        for (int i = 0; i < points.size(); i++) {
            assertEquals(i + 1, points.get(i).getX(), 0);
            assertEquals(values[i], points.get(i).getY(), 0.001);
            shown += new String(axis.get(i).getLabelAsChars()) + " ";
        }
        assertEquals(values.length, points.size());
        assertEquals(labels, shown.trim());
    }

    @Test
    public void graphShowsWeightAndAMeasureInDateOrder() {
        Screens.insert("weight", "Date", "10/01/2026", "DateToSort", 3000, "Weigth", "82.5");
        Screens.insert("weight", "Date", "01/01/2026", "DateToSort", 1000, "Weigth", "84");
        // The blank weight is expected to be left out, giving two points ordered by DateToSort
        // rather than by the Date text or the insert order.
        Screens.insert("weight", "Date", "05/01/2026", "DateToSort", 2000, "Weigth", "");
        Screens.insert("Measurements", "Date", "03/01/2026", "DateToSort", 2000, "Chest", "101");
        Screens.insert("Measurements", "Date", "02/01/2026", "DateToSort", 1000, "Chest", "100");

        View graph = Screens.tab(Screens.main(), 5).getView();
        LineChartView chart = (LineChartView) graph.findViewById(R.id.chart);
        assertPoints(chart, "01/01 10/01", 84f, 82.5f);
        ((Spinner) graph.findViewById(R.id.spinner)).setSelection(1);
        Screens.idle();
        // Spinner entry 1 switches the chart to the Chest column, again in DateToSort order.
        assertPoints(chart, "02/01 03/01", 100f, 101f);
    }

    @Test
    public void photosTabShowsAllPhotosAndFiltersByTag() {
        // frontImg is a comma-ended list of uris and sideImg pairs a tag with each uri, which
        // gives three photos across two records.
        Screens.insert("Measurements", "DateToSort", 2000, "frontImg", "file:///a.jpg,file:///b.jpg,",
                "sideImg", "Front,file:///a.jpg,Back,file:///b.jpg,");
        Screens.insert("Measurements", "DateToSort", 1000, "frontImg", "file:///c.jpg,", "sideImg", "Front,file:///c.jpg,");

        View photos = Screens.tab(Screens.main(), 6).getView();
        RecyclerView grid = (RecyclerView) photos.findViewById(R.id.recycleListView);
        Spinner spinner = (Spinner) photos.findViewById(R.id.spinner);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, spinner.getCount());
        assertEquals("Show all", spinner.getItemAtPosition(0));
        // The spinner holds "Show all" and then each distinct tag once; the order of the tags is
        // not checked.
        assertEquals(new HashSet<>(Arrays.asList("Front", "Back")),
                new HashSet<>(Arrays.asList(spinner.getItemAtPosition(1), spinner.getItemAtPosition(2))));

        for (int i = 1; i < 3; i++) {
            spinner.setSelection(i);
            Screens.idle();
            // Front covers a.jpg and c.jpg, while Back covers only b.jpg.
            assertEquals(spinner.getItemAtPosition(i).equals("Front") ? 2 : 1, grid.getAdapter().getItemCount());
        }
    }
}
