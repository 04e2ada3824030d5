/*
 * Tests the school calendar in two forms: the Bikram Sambat (BS) month pager shown by default, and
 * the Caldroid AD grid shown once the toolbar's bs_calendar check is cleared and the drawer is
 * opened again. The UI tests log in as a student, pick a school and open Calendar from the drawer.
 * They then use arrows, taps and refreshes, and check titles, event lists, cell colours and
 * toasts. The same event days show in both forms, so BS Mangsir 20 and Poush 3 of 2083 come back
 * as 5 and 18 December 2026. The offline tests need an earlier online load, and some point
 * Utilities.mpathshalapath at a port that refuses connections. The last tests call the date
 * classes directly.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.DateGridFragment;
import com.valviren.m_pathshala.adapter.Date;
import com.valviren.m_pathshala.adapter.DateUtils;
import com.valviren.m_pathshala.adapter.NepaliTranslator;
import com.valviren.m_pathshala.ui.MyCaldroidFragment;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.fragment.nepaliCalendar;
import com.valviren.m_pathshala.ui.fragment.studentcalender;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;
import java.util.function.Predicate;

import hirondelle.date4j.DateTime;

/** Calendar: the Nepali (BS) month pager, or Caldroid when the bs_calendar check is off; BS/AD rules. */
public class CalendarTest extends AppTest {

    @Test
    public void bsCalendarShowsTodayAndEachMonthsEventsOfTheSchool() {
        // The picked school decides whose events load, and the assertions below name only that
        // school's events.
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Hillview Secondary School");
        open(main, "Calendar");
        // The bs_calendar check starts checked, as the Gregorian test asserts, so Calendar opens
        // the BS pager fragment and this cast holds.
        nepaliCalendar calendar = (nepaliCalendar) shown(main);
        ViewPager pager = (ViewPager) calendar.getView().findViewById(R.id.calendar_pager);

        // The pager opens on today's month, today marked on its AD day.
        Calendar now = Calendar.getInstance();
        // Today is found by its visible circle_back button. cell() builds each grid view fresh and
        // returns the first match.
        View today = cell(page(pager), c -> c.findViewById(R.id.circle_back).getVisibility() == View.VISIBLE);
        assertEquals("" + now.get(Calendar.DAY_OF_MONTH), ((TextView) today.findViewById(R.id.englishDate)).getText().toString());
        // The circle sits over today's cell and repeats its BS digits. Comparing the two texts
        // means the test never has to convert today to BS itself.
        assertEquals(((TextView) today.findViewById(R.id.nepaliDate)).getText(), ((Button) today.findViewById(R.id.circle_back)).getText());
        // The AD part of the title uses the default locale's long month name, so the expected name
        // comes from Calendar in the same locale.
        assertContains(title(pager), now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        assertContains(title(pager), "" + now.get(Calendar.YEAR));

        // The events are in BS 2083/08 (Mangsir) and 2083/09 (Poush): page (2083 - 2000) * 12 + 7.
        while (pager.getCurrentItem() != 1003) {
            page(pager).findViewById(pager.getCurrentItem() < 1003 ? R.id.right : R.id.left).performClick();
        }
        // The event list gets its adapter only after the school's events arrive, so reading it
        // earlier would find null.
        waitUntil(() -> ((ListView) page(pager).findViewById(R.id.n_eventList)).getAdapter() != null);
        assertEquals("२०८३ मंसिर\nNovember/December 2026", title(pager));
        String mangsir = texts((ListView) page(pager).findViewById(R.id.n_eventList));
        assertContains(mangsir, "Parents' Meeting");
        // Mangsir 20, 2083 is 5 December 2026, so the Gregorian test below lists this meeting
        // under December, not November.
        assertContains(mangsir, "Mangsir 20,2083");
        // The list is filtered by the page's BS month; the Science Fair belongs to the next page,
        // Poush.
        assertFalse(mangsir, mangsir.contains("Art Exhibition") || mangsir.contains("Science Fair"));
        // The cell's text starts with its BS day and then its AD day, so this finds Mangsir 20
        // over 5 December, the meeting's day, drawn in the meeting's green.
        assertEquals(Color.parseColor("#43A047"), textColor(cell(page(pager), c -> texts(c).startsWith("२० 5 "))));

        page(pager).findViewById(R.id.right).performClick();
        // Poush 2083 starts on 16 December 2026 and has 29 days, so it runs into January 2027 and
        // the title names both AD months and both years.
        assertEquals("२०८३ पुस\nDecember/January 2026/2027", title(pager));
        String poush = texts((ListView) page(pager).findViewById(R.id.n_eventList));
        assertContains(poush, "Science Fair");
        assertContains(poush, "Winter Holiday Begins");
        assertContains(poush, "School Reopens");
        assertFalse(poush, poush.contains("Annual Concert") || poush.contains("Parents' Meeting"));
        // Poush 1 is 16 December, so Poush 3 is 18 December 2026, the Science Fair day. The
        // Caldroid grid gives that date the same purple as its background.
        assertEquals(Color.parseColor("#8E24AA"), textColor(cell(page(pager), c -> texts(c).startsWith("३ 18 "))));

        page(pager).findViewById(R.id.left).performClick();
        // One right and one left must return to index 1003 with the same title.
        assertEquals(1003, pager.getCurrentItem());
        assertEquals("२०८३ मंसिर\nNovember/December 2026", title(pager));
    }

    /** A day cell the grid reuses (blank, Saturday or an event's before) takes its new day's colours. */
    @Test
    public void aReusedDayCellTakesTheColoursOfItsNewDay() {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Hillview Secondary School");
        open(main, "Calendar");
        ViewPager pager = (ViewPager) shown(main).getView().findViewById(R.id.calendar_pager);
        GridView grid = (GridView) page(pager).findViewById(R.id.calendar);
        // The grid's adapter is called directly, so each cell can be built with or without an old
        // view to reuse.
        ListAdapter days = grid.getAdapter();
        int plain = 0;
        // Finds the first cell drawn with black BS digits; its look is the ordinary day the reused
        // cells are compared with.
        while (textColor(days.getView(plain, null, grid)) != Color.BLACK) {
            plain++;
        }
        // Both text colours of that ordinary cell, built with no view to reuse, as one "bs/ad"
        // string.
        String colours = colours(days.getView(plain, null, grid));
        for (int p = 0; p < days.getCount(); p++) {
            // Every position is built fresh and then passed back as the convertView for the
            // ordinary day. Any colour kept from the earlier day changes the string, and the
            // message names the position.
            assertEquals("cell " + p + " reused", colours, colours(days.getView(plain, days.getView(p, null, grid), grid)));
        }
    }

    @Test
    public void withTheBsCheckOffCalendarIsGregorianAndATapShowsTheEvent() {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Hillview Secondary School");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.nliveo_toolbar);
        MenuItem check = toolbar.getMenu().findItem(R.id.bs_calendar);
        // The check starts checked. One performIdentifierAction on its id toggles it off.
        assertTrue(check.isChecked());
        toolbar.getMenu().performIdentifierAction(R.id.bs_calendar, 0);
        assertFalse(check.isChecked());
        // Opening the drawer prepares the menu again, which is where MainActivity reads the check.
        ((DrawerLayout) main.findViewById(R.id.nliveo_drawer)).openDrawer(main.findViewById(R.id.nliveo_panel), false);
        // settle() runs the posted drawer work, so the new check state is read before Calendar is
        // chosen.
        settle();
        open(main, "Calendar");
        // With the check off, Calendar shows studentcalender, which hosts the Caldroid fragment in
        // R.id.calendar1.
        assertTrue(shown(main) instanceof studentcalender);
        // Once the events are in, the calendar is built again with their dates marked.
        waitUntil(() -> !((MyCaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1))
                .getBackgroundForDateTimeMap().isEmpty());
        // Looked up only after the wait, so this is the instance built with the event dates.
        MyCaldroidFragment caldroid = (MyCaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        // The list follows the month shown: November 2026, then one arrow on to December.
        while (caldroid.getYear() * 12 + caldroid.getMonth() != 2026 * 12 + 11) {
            (caldroid.getYear() * 12 + caldroid.getMonth() < 2026 * 12 + 11 ? caldroid.getRightArrowButton() : caldroid.getLeftArrowButton()).performClick();
        }
        String november = texts((ListView) main.findViewById(R.id.list));
        assertContains(november, "Sports Day");
        // The meeting is on 5 December, so November's list must not hold it.
        assertFalse(november, november.contains("Parents' Meeting"));
        caldroid.getRightArrowButton().performClick();
        String december = texts((ListView) main.findViewById(R.id.list));
        assertContains(december, "Parents' Meeting");
        assertContains(december, "Science Fair");
        assertContains(december, "Winter Holiday Begins");
        assertFalse(december, december.contains("Sports Day") || december.contains("School Reopens") || december.contains("Art Exhibition"));

        // Event dates are marked in their colours, and a tap on one shows its description.
        DateTime fair = new DateTime(2026, 12, 18, 0, 0, 0, 0);
        // Caldroid keeps several month pages alive for swiping. Pages whose grid is not built yet
        // are skipped.
        for (DateGridFragment page : caldroid.getFragments()) {
            GridView grid = page.getGridView();
            int position = page.getGridAdapter().getDatetimeList().indexOf(fair);
            // Entry 15 of a page's date list lies past the leading days of the previous month, so
            // its month tells which month the page shows. Only the December page is checked.
            if (grid != null && page.getGridAdapter().getDatetimeList().get(15).getMonth() == 12) {
                // The day view is built fresh from the adapter, with no view to reuse.
                View day = page.getGridAdapter().getView(position, null, grid);
                assertEquals(Color.parseColor("#8E24AA"), ((ColorDrawable) day.getBackground()).getColor());
                // The tap goes through the grid's item-click path to the Caldroid listener, which
                // shows the event's description as a toast.
                grid.performItemClick(day, position, position);
            }
        }
        // ShadowToast records every toast shown, so this looks for the December tap's toast among
        // all of them.
        assertTrue(ShadowToast.showedToast("Class 6 and 7 projects on show."));
    }

    /** A tap on a date while a swipe down loads the events again. */
    @Test
    public void gregorianTapWhileARefreshLoadsThenShowsTheEvent() throws Exception {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Hillview Secondary School");
        gregorian(main);
        open(main, "Calendar");
        // Waits until the event dates are marked, so the first load has finished before the
        // listener is taken.
        waitUntil(() -> !caldroid(main).getBackgroundForDateTimeMap().isEmpty());
        // The listener is called directly below, with a null view, to act as a tap on a date.
        CaldroidListener listener = caldroid(main).getCaldroidListener();
        // Fully qualified because Date in this file is the app's BS date class. The date is 18
        // December 2026, the Science Fair day.
        java.util.Date fair = new java.util.GregorianCalendar(2026, Calendar.DECEMBER, 18).getTime();

        ListView list = (ListView) main.findViewById(R.id.list);
        // The adapter from before the refresh, kept so the wait below can tell when the reload
        // replaces it.
        Object before = list.getAdapter();
        swipeRefresh(main);
        listener.onSelectDate(fair, null);
        // A tap while the reload is running finds no event, so no toast appears yet.
        assertFalse(ShadowToast.showedToast("Class 6 and 7 projects on show."));
        // Compares object identity: a new adapter means the reload has delivered its events.
        waitUntil(() -> list.getAdapter() != before);
        listener.onSelectDate(fair, null);
        assertTrue(ShadowToast.showedToast("Class 6 and 7 projects on show."));
    }

    /** A refresh that fails while online keeps the cached events for offline. */
    @Test
    public void gregorianFailedRefreshKeepsTheCachedEvents() throws Exception {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Hillview Secondary School");
        gregorian(main);
        open(main, "Calendar");
        waitUntil(() -> !caldroid(main).getBackgroundForDateTimeMap().isEmpty());
        // Port 1 on the local host refuses connections, so the refresh fails at once while the
        // device still counts as online.
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        swipeRefresh(main);
        // The failed refresh clears the marked dates on screen.
        waitUntil(() -> caldroid(main).getBackgroundForDateTimeMap().isEmpty());

        // Reopening offline must show the events cached by the first load, so the failure did not
        // erase that cache.
        offline();
        open(main, "Calendar");
        waitUntil(() -> !caldroid(main).getBackgroundForDateTimeMap().isEmpty());
    }

    @Test
    public void bsAndAdDatesConvertBothWaysAcrossTheRange() {
        // 2000/01/01 = 1943-04-14 and the last day of 2090/12.
        assertDate(1943, 4, 14, new Date(2000, 1, 1).convertToEnglish());
        assertDate(2000, 1, 1, new Date(1943, 4, 14).convertToNepali());
        assertDate(2034, 4, 13, new Date(2090, 12, 30).convertToEnglish());
        assertDate(2090, 12, 30, new Date(2034, 4, 13).convertToNepali());
        // The checked anchors, both ways, and the BS year boundary before 2081.
        assertDate(2024, 4, 13, new Date(2081, 1, 1).convertToEnglish());
        assertDate(2081, 1, 1, new Date(2024, 4, 13).convertToNepali());
        // The day before 2081/01/01 is 2080/12/30, which is 12 April 2024.
        assertDate(2024, 4, 12, new Date(2080, 12, 30).convertToEnglish());
        assertDate(2080, 12, 30, new Date(2024, 4, 12).convertToNepali());
        assertDate(2025, 4, 14, new Date(2082, 1, 1).convertToEnglish());
        assertDate(2082, 1, 1, new Date(2025, 4, 14).convertToNepali());
        // 2081/12/30 is 13 April 2025, one day before 2082/01/01 on 14 April. So the BS new year
        // falls on 13 April in 2024 but on 14 April in 2025.
        assertDate(2025, 4, 13, new Date(2081, 12, 30).convertToEnglish());
        // AD year boundary: 31 Dec 2026 = 2083/09/16, 1 Jan 2027 = 2083/09/17.
        assertDate(2083, 9, 16, new Date(2026, 12, 31).convertToNepali());
        assertDate(2083, 9, 17, new Date(2027, 1, 1).convertToNepali());
        assertDate(2027, 1, 1, new Date(2083, 9, 17).convertToEnglish());
        // The AD result gives the week day: 2083/09/01 = Wednesday 16 Dec 2026.
        assertEquals(Calendar.WEDNESDAY, new Date(2083, 9, 1).convertToEnglish().getCalendar().get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void bsMonthLengthsAtBothEndsOfTheRange() {
        // Twelve lengths each, and each array sums to 365 (30+32+31+32+31+30+30+30+29+30+29+31).
        // The last year differs only in months 11 and 12: 30 and 30 instead of 29 and 31.
        int[] first = {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31};
        int[] last = {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30};
        for (int m = 1; m <= 12; m++) {
            // The message names the year and month that failed.
            assertEquals("2000/" + m, first[m - 1], DateUtils.getNumDays(2000, m));
            assertEquals("2090/" + m, last[m - 1], DateUtils.getNumDays(2090, m));
        }
        assertEquals(32, DateUtils.getNumDays(2081, 3));
        // Poush 2083 has 29 days, which agrees with it starting on 16 December and with 2083/09/17
        // being 1 January 2027.
        assertEquals(29, DateUtils.getNumDays(2083, 9));
    }

    @Test
    public void nepaliDigitsReadBackAndMonthNames() {
        assertEquals("२०८३", NepaliTranslator.getNumber("2083"));
        // Each ASCII digit maps to its own Devanagari digit, in the same position.
        assertEquals("०१२३४५६७८९", NepaliTranslator.getNumber("0123456789"));
        for (int day = 1; day <= 32; day++) {
            // Integer.parseInt reads any Unicode decimal digit through Character.digit, so
            // Devanagari digits parse. Every day number from 1 to 32 must come back as the same
            // int.
            assertEquals(day, Integer.parseInt(NepaliTranslator.getNumber("" + day)));
        }
        assertEquals("बैशाख", NepaliTranslator.getMonth(1));
        assertEquals("पुस", NepaliTranslator.getMonth(9));
        assertEquals("चैत", NepaliTranslator.getMonth(12));
    }

    /** Turns the bs_calendar check off; opening the drawer prepares the menu again, where MainActivity reads it. */
    private static void gregorian(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.nliveo_toolbar)).getMenu().performIdentifierAction(R.id.bs_calendar, 0);
        ((DrawerLayout) main.findViewById(R.id.nliveo_drawer)).openDrawer(main.findViewById(R.id.nliveo_panel), false);
        // Runs the work posted by the toggle and the drawer, so the next Calendar opening sees the
        // cleared check.
        settle();
    }

    private static MyCaldroidFragment caldroid(MainActivity main) {
        // Looked up on every call, so lambdas passed to waitUntil see whatever fragment is in
        // calendar1 at that moment, including one built again after events load.
        return (MyCaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    /** The view of the pager's current month. */
    private static View page(ViewPager pager) {
        // instantiateItem for an index that already has a page returns that page's fragment. Its
        // view holds the grid, the arrows, the title and the event list.
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String title(ViewPager pager) {
        // The title holds the BS month and year, a newline, then the AD months and years.
        return ((TextView) page(pager).findViewById(R.id.monthYear)).getText().toString();
    }

    /** The first cell of the month grid that matches. */
    private static View cell(View page, Predicate<View> which) {
        GridView grid = (GridView) page.findViewById(R.id.calendar);
        // Each cell is built fresh with no view to reuse, and the first cell the predicate accepts
        // is returned.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (which.test(cell)) {
                return cell;
            }
        }
        // The error lists the texts of the whole grid, so a failed search shows what the month
        // held.
        throw new AssertionError("no such cell in " + texts(grid));
    }

    private static String colours(View cell) {
        // The BS and AD text colours joined by "/", so one comparison covers both.
        return textColor(cell) + "/" + ((TextView) cell.findViewById(R.id.englishDate)).getCurrentTextColor();
    }

    private static int textColor(View cell) {
        return ((TextView) cell.findViewById(R.id.nepaliDate)).getCurrentTextColor();
    }

    private static void assertDate(int year, int month, int day, Date date) {
        // Compared as one "y/m/d" string, so a failure shows all three fields of both dates.
        assertEquals(year + "/" + month + "/" + day, date.year + "/" + date.month + "/" + date.day);
    }
}
