/*
 * Seeds records, measurements and one weight entry directly into the database, then checks the
 * stats tab. It covers the latest and previous record per lift, the display chosen by the spinner,
 * the latest body values, and changes between two days picked from a calendar dialog.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /**
     * The same pattern both stores days and parses picked days, so stored DateToSort values match
     * the picked ones.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd/MM/yyyy");

    private static void pr(int exercise, int weight, int reps, long dateToSort) {
        // A larger DateToSort means a newer row, since rows are read newest first.
        Screens.insert("prs", "exercisevalue", exercise, "weight", weight, "reps", reps, "DateToSort", dateToSort);
    }

    private static void measure(String day, int chest, int arms) throws Exception {
        // DateToSort is the day's start in milliseconds, derived from the same text stored in
        // Date.
        Screens.insert("Measurements", "Date", day, "DateToSort", DAY.parse(day).getTime(), "Chest", chest,
                "Arms", arms, "Waist", 80, "Legs", 60, "Calf", 40, "BF", 15);
    }

    private static void pickDay(String day) throws Exception {
        CompactCalendarView calendar = (CompactCalendarView) Screens.dialog().findViewById(R.id.calendar_view);
        // The calendar's day listener sits inside a private controller. Reflection reaches it and
        // calls onDayClick as a tap would.
        Field controller = CompactCalendarView.class.getDeclaredField("compactCalendarController");
        controller.setAccessible(true);
        Object target = controller.get(calendar);
        Field listener = target.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        ((CompactCalendarView.CompactCalendarViewListener) listener.get(target)).onDayClick(DAY.parse(day));
        // Lets delayed main-looper tasks due within 100 ms run, so toasts and view updates appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void recordsLatestValuesAndChangeBetweenDays() throws Exception {
        // squat (0): read newest first, so the heavier later-read set must push 100 x 5 to second
        pr(0, 100, 5, 3000);
        pr(0, 120, 5, 2000);
        pr(0, 90, 3, 1000);
        // bench (1): estimated one-rep maxima 116.7, 80 and 124
        pr(1, 100, 5, 3000);
        pr(1, 60, 10, 2000);
        pr(1, 120, 1, 1000);
        measure("01/03/2026", 100, 35);
        measure("08/03/2026", 104, 36);
        Screens.insert("weight", "Date", "08/03/2026", "DateToSort", DAY.parse("08/03/2026").getTime(), "Weigth", 80);

        View stats = Screens.tab(Screens.main(), 4).getView();
        assertEquals("120 x 5", Screens.text(stats, R.id.squat_last_pr));
        assertEquals("100 x 5", Screens.text(stats, R.id.squat_change));
        // Bench ranks by the estimate, so 120 x 1 leads and 100 x 5 comes second. Deadlift has no
        // rows and shows 0.
        assertEquals("120 x 1", Screens.text(stats, R.id.bench_last_pr));
        assertEquals("100 x 5", Screens.text(stats, R.id.bench_change));
        assertEquals("0", Screens.text(stats, R.id.deadlift_last_pr));

        ((Spinner) stats.findViewById(R.id.spinner)).setSelection(5);
        // Spinner item 5 switches the fields to plain numbers, where bench shows 100 and 0 instead
        // of the estimate-based pair.
        Screens.idle();
        assertEquals("120", Screens.text(stats, R.id.squat_last_pr));
        assertEquals("100", Screens.text(stats, R.id.squat_change));
        assertEquals("100", Screens.text(stats, R.id.bench_last_pr));
        assertEquals("0", Screens.text(stats, R.id.bench_change));

        // The newest measurement row and the weight row supply these values.
        assertEquals("104", Screens.text(stats, R.id.chest_last_record));
        assertEquals("36", Screens.text(stats, R.id.arms_last_record));
        assertEquals("80", Screens.text(stats, R.id.weight_last_record));

        stats.findViewById(R.id.start_date).performClick();
        pickDay("02/03/2026");
        // Picking a day that has no stored record shows a No data toast.
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
        pickDay("08/03/2026");
        pickDay("01/03/2026");
        // After the later day is picked first, picking an earlier one as the end is refused with a
        // toast naming the first day.
        assertEquals("Pick date after 08/03/2026", ShadowToast.getTextOfLatestToast());
        stats.findViewById(R.id.start_date).performClick();
        pickDay("01/03/2026");
        pickDay("08/03/2026");
        assertEquals("01/03/2026", Screens.text(stats, R.id.start_date));
        assertEquals("08/03/2026", Screens.text(stats, R.id.end_date));
        // Each change is the end day's value minus the start day's: chest 104 - 100 = 4, arms 36 -
        // 35 = 1, waist 80 - 80 = 0.
        assertEquals("4", Screens.text(stats, R.id.chest_change_previous));
        assertEquals("1", Screens.text(stats, R.id.arms_change_previous));
        assertEquals("0", Screens.text(stats, R.id.waist_change_previous));
    }
}
