/*
 * Tests the management screens reached from the drawer. Each test logs in as management, picks one
 * school, and checks that the rows shown are that school's and none of the other school's. The
 * tests also check the taps that lead from a class to its students and from a sub-ledger to its
 * lines. Rows whose attributes are not "N" must be bold, a failed fetch must leave the offline
 * cache in place, and a loading dialog must close when its screen goes away mid-request. Servers
 * that never reply are made from port 1 on the local host, which refuses, or from a ServerSocket
 * that never answers.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.mgmt_singlestudentinfo;
import com.valviren.m_pathshala.ui.activity.mgmt_singlesubledger;
import com.valviren.m_pathshala.ui.fragment.mgmt_classsummary_duelist;
import com.valviren.m_pathshala.ui.fragment.mgmt_studentinfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/** The management screens, each opened from the drawer after picking Hillview (HVS); Riverside (RSA) rows must not show. */
public class ManagementScreensTest extends AppTest {

    private static MainActivity manager() {
        // The school picked here fixes which school's rows the server returns in every test.
        return loginAndPick("Management", MANAGER, MANAGER_PWD, "Hillview Secondary School");
    }

    /** Opens the drawer item and returns the texts of the list it shows. */
    private static String screen(MainActivity main, String label) {
        // Opens the drawer item and waits until R.id.list has rows before reading them.
        open(main, label);
        return texts(waitForRows(main, R.id.list));
    }

    /** Taps the row showing this text. */
    private static void tap(ListView list, String text) {
        int position = find(list, text);
        // Builds the row view for that position and passes it to performItemClick as a real tap
        // would. settle() then runs the work the click posts, such as a fragment change or an
        // activity start.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static void assertLacks(String whole, String part) {
        // The message includes the whole text, so a failure shows what the screen held.
        assertFalse("unexpected \"" + part + "\" in: " + whole, whole.contains(part));
    }

    private static TextView cell(ListView list, String rowText, int id) {
        int position = find(list, rowText);
        // Builds a fresh view for the row that contains rowText and returns its child with the
        // given id.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static boolean bold(ListView list, String rowText, int id) {
        TextView text = cell(list, rowText, id);
        Typeface face = text.getTypeface();
        // A null typeface is the default, which counts as not bold; otherwise the BOLD bit of the
        // style decides.
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }

    /** No connection, and the server is out of reach too, so only a cached reply can show. */
    private void offlineAndServerGone() {
        offline();
        // Offline, and the address refuses as well, so neither a connection check nor a request
        // can bring new data.
        Utilities.mpathshalapath = "http://127.0.0.1:1";
    }

    @Test
    public void studentDetailsGoFromClassesToStudentsToOneStudent() {
        MainActivity main = manager();
        String classes = screen(main, "Student Details");
        assertContains(classes, "Class 6 3");
        assertLacks(classes, "Class 4");

        // Tapping a class row replaces the list with mgmt_studentinfo, showing that class's
        // students.
        tap((ListView) main.findViewById(R.id.list), "Class 6");
        assertTrue(shown(main) instanceof mgmt_studentinfo);
        ListView students = waitForRows(main, R.id.list);
        String rows = texts(students);
        assertContains(rows, "Asha Pandey 061-550007");
        assertContains(rows, "Prakash Thapa 9801000275"); // no telno: the mobile is the contact
        assertLacks(rows, "Sita Gurung"); // Class 7
        assertLacks(rows, "Kiran Shahi"); // Riverside

        tap(students, "Prakash Thapa");
        // A tap on a student starts mgmt_singlestudentinfo. That intent is used to build the
        // activity, so its extras fill the card.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(mgmt_singlestudentinfo.class.getName(), detail.getComponent().getClassName());
        mgmt_singlestudentinfo card = Robolectric.buildActivity(mgmt_singlestudentinfo.class, detail).setup().get();
        assertEquals("Prakash Thapa", ((TextView) card.findViewById(R.id.studentinfo)).getText().toString());
        assertEquals("Dil Thapa", ((TextView) card.findViewById(R.id.fathersname)).getText().toString());
        // With no landline the first phone line is hidden, and the mobile shows in the second.
        assertEquals(View.GONE, card.findViewById(R.id.phone1).getVisibility());
        assertEquals("9801000275", ((TextView) card.findViewById(R.id.phone2)).getText().toString());
    }

    /** A search typed while a refresh loads the students again. */
    @Test
    public void studentDetailsSearchWhileARefreshLoadsThenFilters() throws Exception {
        MainActivity main = manager();
        screen(main, "Student Details");
        tap((ListView) main.findViewById(R.id.list), "Class 6");
        waitForRows(main, R.id.list);
        // The search text field inside the toolbar's search action view; its text drives the
        // student filter.
        EditText search = (EditText) ((Toolbar) main.findViewById(R.id.nliveo_toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView().findViewById(R.id.search_src_text);

        // The refresh starts a reload, and the first text is typed while that reload runs.
        swipeRefresh(main);
        search.setText("Asha");
        settle();
        // Setting the same text again after settle() fires the text listeners once more, this time
        // over the reloaded rows.
        search.setText("Asha");
        String rows = texts((ListView) main.findViewById(R.id.list));
        assertContains(rows, "Asha Pandey");
        assertLacks(rows, "Prakash Thapa");
    }

    @Test
    public void dueListShowsClassDuesAndATapShowsThatClassesStudents() {
        MainActivity main = manager();
        String classes = screen(main, "Due List");
        // Class dues show with two decimals.
        assertContains(classes, "Class 6 10400.00");
        assertContains(classes, "Class 7 7800.00");
        assertLacks(classes, "Class 4");

        tap((ListView) main.findViewById(R.id.list), "Class 7");
        // A tap on a class in the due list opens mgmt_classsummary_duelist for that class.
        assertTrue(shown(main) instanceof mgmt_classsummary_duelist);
        String students = texts(waitForRows(main, R.id.list));
        assertContains(students, "Sita Gurung 1 3900.00");
        assertContains(students, "Bikash Rai 2 3900.00");
        assertLacks(students, "Asha Pandey"); // Class 6
        assertLacks(students, "Ramesh Gurung"); // Riverside
    }

    @Test
    public void absenteesListThePickedDateAndClass() {
        MainActivity main = manager();
        open(main, "Absentees");
        final Spinner classes = (Spinner) main.findViewById(R.id.spinnerclass);
        waitUntil(() -> classes.getAdapter() != null);
        assertEquals(3, classes.getAdapter().getCount()); // All Class, Class 6, Class 7: none of Riverside

        // Tapping the date field opens a DatePickerDialog, which becomes the latest dialog.
        main.findViewById(R.id.textDt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based: (2026, 11, 17) is 17 December 2026.
        picker.updateDate(2026, 11, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        ListView list = (ListView) main.findViewById(R.id.absentlist);
        String all = texts(list);
        assertContains(all, "Bikash Rai Class 7");
        assertContains(all, "Prakash Thapa Class 6");
        assertLacks(all, "Sunita Bhandari"); // absent on the 16th
        assertLacks(all, "Nima Lama"); // Riverside

        classes.setSelection(1);
        // setSelection alone does not run the spinner's listener. A Spinner reports a changed
        // selection during layout, so the measure and layout, followed by settle(), make the class
        // filter run.
        classes.measure(0, 0);
        classes.layout(0, 0, 500, 100);
        settle();
        String class6 = texts((ListView) main.findViewById(R.id.absentlist));
        assertContains(class6, "Prakash Thapa");
        assertLacks(class6, "Bikash Rai");
    }

    /** A date picked before a load has filled the classes (the server is out of reach). */
    @Test
    public void absenteesDatePickedBeforeTheClassesLoadIsKept() {
        MainActivity main = manager();
        // The server refuses, so the class spinner never fills while the date is picked.
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        open(main, "Absentees");
        main.findViewById(R.id.textDt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The picked date shows in the date field even though no classes loaded.
        assertEquals("17 December 2026", ((TextView) main.findViewById(R.id.textDt)).getText().toString());
    }

    @Test
    public void todaysCollectionListsTheSchoolsReceipts() {
        String rows = screen(manager(), "Today's Collection");
        assertContains(rows, "Asha Pandey R1201 5200.00");
        assertContains(rows, "Total  13000.00");
        assertLacks(rows, "R0581");
    }

    @Test
    public void trailBalanceListsDebitsAndCredits() {
        String rows = screen(manager(), "Trail Balance");
        assertContains(rows, "Cash in Hand 45000.00");
        // Trail Balance leaves zero amounts blank, so the empty debit column leaves two spaces
        // before the credit.
        assertContains(rows, "Fee Income  355000.00");
        assertLacks(rows, "12000.00");
    }

    @Test
    public void receiptAndPaymentListsTheSchoolsAccount() {
        String rows = screen(manager(), "Receipt & Payment");
        assertContains(rows, "Receipts 259700.00");
        assertContains(rows, "Vendor Payments 60500.00");
        assertLacks(rows, "24800.00");
    }

    @Test
    public void fundPositionListsTheSchoolsFunds() {
        String rows = screen(manager(), "Fund Position");
        assertContains(rows, "Cash and Bank 355000.00");
        assertContains(rows, "Bank Account 310000.00");
        assertLacks(rows, "98000.00");
    }

    @Test
    public void vendorListsTheSchoolsVendors() {
        String rows = screen(manager(), "Vendor");
        assertContains(rows, "Bright Stationers 18500.00");
        assertLacks(rows, "River Books");
    }

    @Test
    public void subLedgerListsSubLedgersAndATapShowsOnesLines() {
        MainActivity main = manager();
        String rows = screen(main, "Sub-Ledger");
        assertContains(rows, "Transport 31500.00");
        assertLacks(rows, "Canteen");

        tap((ListView) main.findViewById(R.id.list), "Transport");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(mgmt_singlesubledger.class.getName(), next.getComponent().getClassName());
        mgmt_singlesubledger detail = Robolectric.buildActivity(mgmt_singlesubledger.class, next).setup().get();
        String lines = texts(waitForRows(detail, R.id.list));
        assertContains(lines, "Fuel 22000.00");
        assertContains(lines, "Repairs 9500.00");
        assertLacks(lines, "Hari Adhikari"); // Staff Advance
        assertLacks(lines, "Groceries"); // Riverside
    }

    @Test
    public void thisMonthBillListsTheSchoolsBills() {
        String rows = screen(manager(), "This Month Bill");
        assertContains(rows, "Computer Fee 21000.00");
        assertLacks(rows, "Lunch Fee");
    }

    @Test
    public void thisMonthReceiptListsTheSchoolsReceipts() {
        String rows = screen(manager(), "This Month Receipt");
        assertContains(rows, "Transport Fee 47700.00");
        assertLacks(rows, "Lunch Fee");
    }

    /** Two refreshes while the rows show: the shown rows stay readable until the loads end, then show once. */
    @Test
    public void refreshingTwiceWhileTheRowsShowKeepsThemReadableAndLoadsThemOnce() throws Exception {
        MainActivity main = manager();
        open(main, "Trail Balance");
        ListView trail = waitForRows(main, R.id.list);
        // Row count after one complete load, for comparison once both refreshes have finished.
        int rows = trail.getAdapter().getCount();
        // Two refreshes in a row start two loads that overlap.
        swipeRefresh(main);
        swipeRefresh(main);
        // The rows already shown stay readable while both loads run.
        assertContains(texts(trail), "Cash in Hand 45000.00");
        // Each load shows a progress dialog, so waiting until none is showing waits for both
        // loads.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
        // The same count means the reloaded rows replaced the old ones rather than being added to
        // them.
        assertEquals(rows, trail.getAdapter().getCount());
    }

    @Test
    public void aRecycledRowOfAnNRowIsNotBold() {
        MainActivity main = manager();
        open(main, "Fund Position");
        ListView funds = waitForRows(main, R.id.list);
        // The view built for the Cash and Bank row is passed as the view to reuse for the Cash in
        // Hand row.
        View row = funds.getAdapter().getView(find(funds, "Cash and Bank"), null, funds);
        row = funds.getAdapter().getView(find(funds, "Cash in Hand"), row, funds);
        Typeface face = ((TextView) row.findViewById(R.id.ledgername)).getTypeface();
        // Cash in Hand is a normal "N" row, so the reused view must not keep any bold face from
        // the row it showed before.
        assertFalse(face != null && (face.getStyle() & Typeface.BOLD) != 0);
    }

    /** Online but the server out of reach: the failed fetch leaves the cached reply for offline use. */
    @Test
    public void aFailedFetchKeepsTheCachedVendors() {
        MainActivity main = manager();
        // The first visit loads the vendors and caches the reply.
        screen(main, "Vendor");
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        // The second visit is still online, and its fetch is refused.
        open(main, "Vendor");
        offline();
        // Offline, the third visit shows the vendors cached by the first visit.
        assertContains(screen(main, "Vendor"), "Bright Stationers 18500.00");
    }

    @Test
    public void leavingThisMonthBillWhileItLoadsClosesItsDialog() throws Exception {
        MainActivity main = manager();
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) { // takes the request, never answers
            // Points the app at that port, so the load stays pending and its dialog stays up.
            Utilities.mpathshalapath = "http://127.0.0.1:" + silent.getLocalPort();
            open(main, "This Month Bill");
            android.app.Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // commitNow removes the fragment at once, so the dialog must already be closed on the
            // next line.
            main.getSupportFragmentManager().beginTransaction().remove(shown(main)).commitNow();
            assertFalse(loading.isShowing());
        }
    }

    /** attributes "N" = a normal row, anything else a bold header/total; trail blanks zero amounts. */
    @Test
    public void nonNRowsAreBoldAndTrailBlanksZeroAmounts() {
        MainActivity main = manager();
        open(main, "Trail Balance");
        ListView trail = waitForRows(main, R.id.list);
        assertTrue(bold(trail, "Assets", R.id.ledgername));
        assertTrue(bold(trail, "Assets", R.id.credit));
        assertFalse(bold(trail, "Cash in Hand", R.id.ledgername));
        assertFalse(bold(trail, "Cash in Hand", R.id.debit));
        // The Assets header has a zero debit, which shows as an empty string.
        assertEquals("", cell(trail, "Assets", R.id.debit).getText().toString());
        assertEquals("45000.00", cell(trail, "Cash in Hand", R.id.debit).getText().toString());
        // A normal row's zero credit is blank too, so blanking follows the amount and not the row
        // type.
        assertEquals("", cell(trail, "Cash in Hand", R.id.credit).getText().toString());

        open(main, "Receipt & Payment");
        ListView account = waitForRows(main, R.id.list);
        assertTrue(bold(account, "Payments", R.id.amount));
        assertFalse(bold(account, "Fee Collection", R.id.amount));

        open(main, "Today's Collection");
        ListView collection = waitForRows(main, R.id.list);
        // The Total row of Today's Collection is a non-"N" row, so its amount is bold.
        assertTrue(bold(collection, "Total", R.id.amount));
        assertFalse(bold(collection, "Asha Pandey", R.id.amount));
    }

    /** The students of a class are cached, so they show offline. */
    @Test
    public void studentDetailsShowCachedStudentsOffline() {
        MainActivity main = manager();
        screen(main, "Student Details");
        tap((ListView) main.findViewById(R.id.list), "Class 6");
        // This first visit fills the cache with the Class 6 students.
        waitForRows(main, R.id.list);

        offlineAndServerGone();
        screen(main, "Student Details");
        tap((ListView) main.findViewById(R.id.list), "Class 6");
        assertTrue(shown(main) instanceof mgmt_studentinfo);
        assertContains(texts(waitForRows(main, R.id.list)), "Asha Pandey 061-550007");
    }

    /** A refresh that fails while online keeps the cached students for offline. */
    @Test
    public void studentDetailsFailedRefreshKeepsTheCachedStudents() throws Exception {
        MainActivity main = manager();
        screen(main, "Student Details");
        tap((ListView) main.findViewById(R.id.list), "Class 6");
        waitForRows(main, R.id.list);
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        swipeRefresh(main);
        // The failed refresh empties the list on screen.
        waitUntil(() -> ((ListView) main.findViewById(R.id.list)).getAdapter().getCount() == 0);

        offline();
        screen(main, "Student Details");
        tap((ListView) main.findViewById(R.id.list), "Class 6");
        // The students cached by the first load still show offline after the failed refresh.
        assertContains(texts(waitForRows(main, R.id.list)), "Asha Pandey 061-550007");
    }

    /** The absentees are cached apart from the due list's students of the class last opened in Student Details. */
    @Test
    public void absenteesLeaveTheCachedDueListOfTheClassInStudentDetails() {
        MainActivity main = manager();
        screen(main, "Due List");
        tap((ListView) main.findViewById(R.id.list), "Class 7");
        waitForRows(main, R.id.list);
        screen(main, "Student Details");
        tap((ListView) main.findViewById(R.id.list), "Class 7");
        waitForRows(main, R.id.list);
        // Opening Absentees loads and caches its own data; the Class 7 due-list cache from the
        // start must survive it.
        open(main, "Absentees");
        waitUntil(() -> ((Spinner) main.findViewById(R.id.spinnerclass)).getAdapter() != null);

        offlineAndServerGone();
        screen(main, "Due List");
        tap((ListView) main.findViewById(R.id.list), "Class 7");
        // The Class 7 students still come from the cache written by the first Due List visit.
        assertContains(texts(waitForRows(main, R.id.list)), "Sita Gurung 1 3900.00");
    }

    @Test
    public void dueListShowsCachedClassAndStudentDuesOffline() {
        MainActivity main = manager();
        screen(main, "Due List");
        tap((ListView) main.findViewById(R.id.list), "Class 7");
        waitForRows(main, R.id.list);

        // From here no reply can come, so both the class totals and the Class 7 students must come
        // from the cache.
        offlineAndServerGone();
        assertContains(screen(main, "Due List"), "Class 7 7800.00");
        tap((ListView) main.findViewById(R.id.list), "Class 7");
        assertTrue(shown(main) instanceof mgmt_classsummary_duelist);
        assertContains(texts(waitForRows(main, R.id.list)), "Sita Gurung 1 3900.00");
    }

    @Test
    public void subLedgerClosedWhileLoadingClosesItsDialog() throws Exception {
        // A server that takes the request and has not answered yet.
        try (java.net.ServerSocket slow = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // Points the app at that port, so the sub-ledger request stays pending.
            Utilities.mpathshalapath = "http://127.0.0.1:" + slow.getLocalPort();
            org.robolectric.android.controller.ActivityController<mgmt_singlesubledger> detail = Robolectric.buildActivity(
                    mgmt_singlesubledger.class, new Intent().putExtra("subledgername", "Transport")).setup();
            android.app.Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Takes the activity through pause, stop and destroy while the request is pending;
            // after destroy the dialog must be closed.
            detail.pause().stop().destroy();
            assertFalse(progress.isShowing());
        }
        // Runs the work left over once the socket is closed, such as the pending request's
        // failure, before the test ends.
        settle();
    }
}
