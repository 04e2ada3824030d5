/*
 * Exercises each student-facing screen end to end under Robolectric. student() or manager() logs
 * in and picks a school; open() then selects a drawer item by label, and the tests wait for the
 * list, pager, spinner or web view to be filled and check its rows. The cache tests share static
 * state with the app: Utilities.mpathshalapath is repointed so later fetches fail, and cachedRows
 * and cachedAndOffline read and write the stored reply under the table name and the encoded
 * Utilities.regno. A cache must be filled, by opening the screen or by cachedAndOffline, before
 * the network is taken away.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.valviren.m_pathshala.ui.CustomDialogClass;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.dayclassroutine;
import com.valviren.m_pathshala.ui.activity.messagedetail;
import com.valviren.m_pathshala.ui.activity.singlebilldetail;
import com.valviren.m_pathshala.adapter.MessageAdapter;
import com.valviren.m_pathshala.ui.fragment.student_messagetoschoolnew;
import com.valviren.m_pathshala.ui.fragment.student_viewnotice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

/** The student's screens, each opened from its drawer item after login and school pick. */
public class StudentScreensTest extends AppTest {
    /**
     * The school both helpers pick, so student and manager screens read the same school's data.
     */
    private static final String HVS = "Hillview Secondary School";

    private static MainActivity student() {
        return loginAndPick("Student", STUDENT, STUDENT_PWD, HVS);
    }

    private static MainActivity manager() {
        return loginAndPick("Management", MANAGER, MANAGER_PWD, HVS);
    }

    /** Opens the activity the screen started, as Android would. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Reads the Intent the shadow recorded instead of letting Android launch it, and checks it
        // targets the expected class.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building the activity from the recorded Intent passes on its extras, as a real launch
        // would.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void tap(ListView list, String text) {
        int position = find(list, text);
        // getView with a null convertView builds a fresh row for the click; the item id passed is
        // simply the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static String webPage(Activity activity, int id) {
        final WebView web = (WebView) activity.findViewById(id);
        // loadDataWithBaseURL may run after a background load, so this waits until the shadow has
        // recorded a call before returning its HTML.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static int drawable(ImageView image) {
        // Returns 0 when the ImageView has no drawable; otherwise it returns the resource id the
        // shadow records for the drawable, so tests can compare against R.drawable values.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * month0 is zero-based as in DatePicker, so 11 is December; the test below then reads "17
     * December 2026".
     */
    private static void pickDate(int year, int month0, int day) {
        // Assumes the click just before opened a DatePickerDialog as the latest dialog; the
        // positive button applies the date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The rows of the reply cached in the table for the picked student. */
    private int cachedRows(String table) {
        // Uses the same table and encoded regno key that cachedAndOffline writes with; a missing
        // "android" array counts as 0 rows.
        JSONArray rows = Utilities.setJSON(context, table, Uri.encode(Utilities.regno)).optJSONArray("android");
        return rows == null ? 0 : rows.length();
    }

    /** Opens the screen, then opens it again while the server is down: the cached reply stays. */
    private void assertFailedFetchKeepsTheCache(MainActivity main, String label, String table) {
        open(main, label);
        // The first open must have stored a reply before the count is taken, or the comparison
        // below would pass trivially with 0.
        waitUntil(() -> cachedRows(table) > 0);
        int rows = cachedRows(table);
        // From here every fetch fails, so the second open can only show what was cached.
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        open(main, label);
        settle();
        // An unchanged count means the failed fetch neither cleared nor replaced the stored rows.
        assertEquals(rows, cachedRows(table));
    }

    /** Two swipe-downs in a row, then waits until a load has shown its rows in this view. */
    private static void refreshTwiceAndWait(MainActivity main, android.widget.AdapterView<?> view) throws Exception {
        // Keeps the adapter object itself, not its contents, so a newly set adapter signals that a
        // load has finished.
        Object before = view.getAdapter();
        swipeRefresh(main);
        swipeRefresh(main);
        // This returns after the first load that swaps the adapter; the settle() after it lets the
        // other refresh finish before callers count rows, so duplicates from overlapping loads
        // would show.
        waitUntil(() -> view.getAdapter() != before);
        settle();
    }

    /** Caches a reply as if the screen had loaded it, then takes the device and server away. */
    private void cachedAndOffline(String table, String reply) {
        // Writes the reply under the same key cachedRows reads, so the screen finds it as if
        // fetched earlier.
        new DBHelper(context).insertJsonText(reply, table, Uri.encode(Utilities.regno));
        offline();
        Utilities.mpathshalapath = "http://127.0.0.1:1";
    }

    private static void show(FragmentActivity activity, int container, Fragment fragment) {
        // commitNow applies the replacement synchronously, so the fragment's view exists when this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().replace(container, fragment).commitNow();
    }

    @Test
    public void noticesLoadedBeforeTheOptionsMenuExistsStillShow() {
        student();
        // A bare FragmentActivity hosts the notice fragment, so it loads without MainActivity's
        // options menu; student() still runs first to log in and pick the school.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        show(host, android.R.id.content, student_viewnotice.newInstance(""));
        assertContains(texts(waitForRows(host, R.id.list)), "Science Fair");
    }

    @Test
    public void noticeTapShowsItsDialogAndPersonalNoticesCarryTheirIcon() {
        MainActivity main = student();
        ListView list = waitForRows(main, R.id.list);
        String rows = texts(list);
        assertContains(rows, "Winter Holiday");
        assertContains(rows, "Fee Reminder");
        // Rows outside this student's notice feed must not appear even though the server returns
        // them for the school.
        assertFalse(rows.contains("Annual Concert"));
        // msgtype "0" (a notice for this student) shows the personal icon; "1" keeps its space empty.
        View personal = list.getAdapter().getView(find(list, "Fee Reminder"), null, list);
        View general = list.getAdapter().getView(find(list, "Science Fair"), null, list);
        assertEquals(View.VISIBLE, personal.findViewById(R.id.msgtype).getVisibility());
        assertEquals(View.INVISIBLE, general.findViewById(R.id.msgtype).getVisibility());

        tap(list, "Science Fair");
        // Tapping a notice shows a CustomDialogClass whose title and description fields are filled
        // from that row.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogClass);
        assertEquals("Science Fair", ((TextView) dialog.findViewById(R.id.notice_title)).getText().toString());
        assertEquals("Class 7 projects are due on 18 December.",
                ((TextView) dialog.findViewById(R.id.notice_Desc)).getText().toString());
    }

    @Test
    public void noticeOverlappingRefreshesListEachNoticeOnce() throws Exception {
        MainActivity main = student();
        ListView list = waitForRows(main, R.id.list);
        refreshTwiceAndWait(main, list);
        // Three is the count with each notice listed once; a list appended by both refreshes would
        // be longer.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void examRoutineShowsTheStudentsExams() {
        MainActivity main = student();
        open(main, "Exam Routine");
        ListView list = waitForRows(main, R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertContains(texts(list), "Science 24/09/2083 10:00 AM");
        // The class spinner is absent for a student; the management login in the next tests does
        // get one.
        assertNull(main.findViewById(R.id.classSpinner));
    }

    @Test
    public void examRoutineRefreshKeepsEachClassOnceInTheSpinner() throws Exception {
        MainActivity main = manager();
        open(main, "Exam Routine");
        Spinner classes = (Spinner) main.findViewById(R.id.classSpinner);
        waitUntil(() -> classes.getAdapter() != null);
        ListView list = waitForRows(main, R.id.list);
        // The first class is selected by default and the list shows only that class's exams, 2
        // rows.
        assertEquals("Class 6", classes.getSelectedItem());
        assertEquals(2, list.getAdapter().getCount());
        assertContains(texts(list), "English 22/09/2083");

        // Capturing the adapter before the refresh lets the wait below detect the reloaded
        // spinner.
        Object before = classes.getAdapter();
        swipeRefresh(main);
        waitUntil(() -> classes.getAdapter() != before);
        settle();
        // Still two classes after the reload, so class names are not appended to the earlier ones.
        assertEquals(2, classes.getAdapter().getCount());
        assertEquals("Class 7", classes.getAdapter().getItem(1));
    }

    @Test
    public void examRoutineOverlappingRefreshesListEachClassAndRowOnce() throws Exception {
        MainActivity main = manager();
        open(main, "Exam Routine");
        Spinner classes = (Spinner) main.findViewById(R.id.classSpinner);
        waitUntil(() -> classes.getAdapter() != null);
        refreshTwiceAndWait(main, classes);
        assertEquals(2, classes.getAdapter().getCount());
        // Both the spinner and the exam list keep their single-load counts of 2 after overlapping
        // refreshes.
        assertEquals(2, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void examRoutineFailedFetchKeepsTheCachedRoutine() {
        assertFailedFetchKeepsTheCache(student(), "Exam Routine", "ExamRoutine");
    }

    @Test
    public void classRoutineFailedFetchKeepsTheStoredRoutine() {
        assertFailedFetchKeepsTheCache(student(), "Class Routine", "ClassRoutine");
    }

    @Test
    public void classRoutineOfflineWithNothingStoredWhileClosingDoesNotCrash() {
        MainActivity main = student();
        offline();
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        // The activity is finishing and nothing is stored while offline; opening the screen must
        // still build its pager.
        main.finish();
        open(main, "Class Routine");
        // Six day tabs appear even with no routine loaded, because the pager is built
        // independently of the fetched rows.
        assertEquals(6, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void classRoutineViewMadeAgainListsEachPeriodOnce() {
        MainActivity main = student();
        open(main, "Class Routine");
        Fragment week = shown(main);
        // Waits for the routine to be stored so the recreated view reads the same data.
        waitUntil(() -> cachedRows("ClassRoutine") > 0);
        settle();
        // Detaching and reattaching the week fragment destroys and recreates its view, which runs
        // its view setup a second time.
        main.getSupportFragmentManager().beginTransaction().detach(week).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(week).commitNow();
        settle();
        // The pager shows the tab fragments kept by the week's fragment manager.
        Fragment sunday = week.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Sunday, tab 0, keeps its 3 periods, so the second view setup did not add the rows again.
        assertEquals(3, ((ListView) sunday.getView().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void weekTabsShowEachDayAndARowOpensThatDaysRoutine() {
        MainActivity main = student();
        open(main, "Class Routine");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Sun", pager.getAdapter().getPageTitle(0));
        pager.setCurrentItem(1);
        // getItem builds the Monday fragment the adapter hands out; its view and list appear only
        // after the pager shows page 1, hence the wait.
        Fragment monday = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        waitUntil(() -> monday.getView() != null
                && ((ListView) monday.getView().findViewById(R.id.list)).getAdapter().getCount() > 0);
        ListView list = (ListView) monday.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertContains(texts(list), "Kamala Joshi\n(Nepali)");

        tap(list, "Nepali");
        // The tap stores the day name in Utilities.strempty1, which the day routine screen then
        // uses as its title.
        assertEquals("Monday", Utilities.strempty1);
        dayclassroutine day = started(main, dayclassroutine.class);
        assertEquals("Monday", day.getTitle().toString());
        String periods = texts(waitForRows(day, R.id.list));
        assertContains(periods, "2 Hari Adhikari\n(Mathematics)");
        // The day screen lists only that day's periods, so a teacher from another day must be
        // absent.
        assertFalse(periods.contains("Laxmi Shrestha"));
    }

    @Test
    public void billTapOpensThatBillsLines() {
        MainActivity main = student();
        open(main, "Bills");
        ListView bills = waitForRows(main, R.id.list);
        assertEquals(2, bills.getAdapter().getCount());
        assertContains(texts(bills), "Kartik 2083 2026-10-18 5200.00");

        tap(bills, "Kartik 2083");
        singlebilldetail detail = started(main, singlebilldetail.class);
        // The detail screen's title is the prefix "Bill Detail:" followed by the tapped bill's
        // name.
        assertEquals("Bill Detail:Kartik 2083", detail.getTitle().toString());
        ListView lines = waitForRows(detail, R.id.list);
        assertEquals(3, lines.getAdapter().getCount());
        assertContains(texts(lines), "Transport Fee 900.00");
    }

    @Test
    public void billsFailedFetchKeepsTheCachedBills() {
        assertFailedFetchKeepsTheCache(student(), "Bills", "StudentBill");
    }

    @Test
    public void receiptsAreTheStudentsOwn() {
        MainActivity main = student();
        open(main, "Receipt");
        ListView list = waitForRows(main, R.id.list);
        String rows = texts(list);
        assertEquals(2, list.getAdapter().getCount());
        assertContains(rows, "R1102 2026-10-21 Admission and Asoj fee paid 5200.00");
        // R1190 is in the server's receipts but is not this student's, so it must be filtered out.
        assertFalse(rows.contains("R1190"));
    }

    @Test
    public void statementRowShowsBillOrReceiptAmountAndIcon() {
        MainActivity main = student();
        open(main, "Statement");
        ListView list = waitForRows(main, R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // A bill row (payment "0") shows its bill amount; a receipt row (bill amount "0") its payment.
        View bill = list.getAdapter().getView(find(list, "B00427"), null, list);
        View receipt = list.getAdapter().getView(find(list, "R1187"), null, list);
        assertEquals("5200.00", ((TextView) bill.findViewById(R.id.student_account_amount)).getText().toString());
        assertEquals("5200.00", ((TextView) receipt.findViewById(R.id.student_account_amount)).getText().toString());
        assertEquals("0.00", ((TextView) receipt.findViewById(R.id.student_account_balance)).getText().toString());
        // The icons as StudentStatementAdapter picks them: a non-zero payment gets ic_shortcut_bill_circle.
        assertEquals(R.drawable.ic_shortcut_receipt_circle, drawable((ImageView) bill.findViewById(R.id.imgBillIcon)));
        assertEquals(R.drawable.ic_shortcut_bill_circle, drawable((ImageView) receipt.findViewById(R.id.imgBillIcon)));
    }

    @Test
    public void homeworkCalendarDateShowsThatDaysHomework() {
        MainActivity main = student();
        open(main, "Homework");
        ListView list = (ListView) main.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        CaldroidFragment calendar = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);

        // GregorianCalendar months are zero-based, so 11 is December; calling the listener
        // directly stands in for tapping a calendar cell.
        calendar.getCaldroidListener().onSelectDate(new GregorianCalendar(2026, 11, 17).getTime(), new View(main));
        String rows = texts(list);
        assertEquals(2, list.getAdapter().getCount());
        assertContains(rows, "Mathematics Hari Adhikari Exercise 4.2");
        assertFalse(rows.contains("Suman Karki"));

        // A second date replaces the list rather than adding to it: 1 row for the 16th.
        calendar.getCaldroidListener().onSelectDate(new GregorianCalendar(2026, 11, 16).getTime(), new View(main));
        assertEquals(1, list.getAdapter().getCount());
        assertContains(texts(list), "Draw and label a plant cell.");
    }

    @Test
    public void homeworkDateTapWithARowMissingAFieldShowsTheRowsRead() {
        MainActivity main = student();
        // The second cached row has only a teacher field; the list must still show the complete
        // first row.
        cachedAndOffline("StudentHomeWork", "{\"android\":[{\"teacher\":\"Hari Adhikari\",\"hwdate\":\"17/12/2026\","
                + "\"homework\":\"Exercise 4.2\",\"subjectname\":\"Mathematics\"},{\"teacher\":\"Laxmi Shrestha\"}]}");
        open(main, "Homework");
        CaldroidFragment calendar = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        calendar.getCaldroidListener().onSelectDate(new GregorianCalendar(2026, 11, 17).getTime(), new View(main));
        ListView list = (ListView) main.findViewById(R.id.list);
        // Only the complete row matches the date and is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertContains(texts(list), "Exercise 4.2");
    }

    @Test
    public void allClassHomeworkFailedFetchKeepsTheCachedHomework() {
        assertFailedFetchKeepsTheCache(manager(), "Homework", "StudentHomeWork");
    }

    @Test
    public void allClassHomeworkOverlappingRefreshesListEachClassOnce() throws Exception {
        MainActivity main = manager();
        open(main, "Homework");
        Spinner classes = (Spinner) main.findViewById(R.id.spinnerclass);
        waitUntil(() -> classes.getAdapter() != null);
        refreshTwiceAndWait(main, classes);
        assertEquals(2, classes.getAdapter().getCount());
    }

    @Test
    public void allClassHomeworkDateWithoutHomeworkClearsTheList() {
        MainActivity main = manager();
        open(main, "Homework");
        Spinner classes = (Spinner) main.findViewById(R.id.spinnerclass);
        ListView list = (ListView) main.findViewById(R.id.list);
        waitUntil(() -> classes.getAdapter() != null && list.getAdapter() != null);
        settle();
        assertEquals("Class 6", classes.getSelectedItem());

        // Tapping the date text opens the picker; the calendar button below opens it the same way.
        main.findViewById(R.id.textDt).performClick();
        pickDate(2026, 11, 17);
        assertEquals("17 December 2026", ((TextView) main.findViewById(R.id.textDt)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertContains(texts(list), "English Laxmi Shrestha Write a letter");

        main.findViewById(R.id.BtnCalendar).performClick();
        pickDate(2026, 11, 18);
        // A date with no homework may leave the adapter null or empty; both count as a cleared
        // list.
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
    }

    @Test
    public void attendanceShowsWeekdayDatesAndThePresentIcon() {
        MainActivity main = student();
        open(main, "Attendance");
        ListView list = waitForRows(main, R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        // Row 0 is a present day and row 2 an absent day in the loaded attendance.
        View present = list.getAdapter().getView(0, null, list);
        View absent = list.getAdapter().getView(2, null, list);
        assertEquals("Sunday December 13, 2026", ((TextView) present.findViewById(R.id.date)).getText().toString());
        assertEquals("28/08/2083", ((TextView) present.findViewById(R.id.miti)).getText().toString());
        assertEquals(R.drawable.ic_shortcut_present_circle, drawable((ImageView) present.findViewById(R.id.imgStatus)));
        assertEquals("Tuesday December 15, 2026", ((TextView) absent.findViewById(R.id.date)).getText().toString());
        // An absent day shows no status icon, which drawable() reports as 0.
        assertEquals(0, drawable((ImageView) absent.findViewById(R.id.imgStatus)));
    }

    @Test
    public void attendanceRowReusedForAnAbsentDayDropsThePresentIcon() {
        MainActivity main = student();
        open(main, "Attendance");
        ListView list = waitForRows(main, R.id.list);
        // Passing row 0's view as convertView for row 2 makes the adapter reuse a view that
        // already shows the present icon, which must be cleared.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertEquals(0, drawable((ImageView) row.findViewById(R.id.imgStatus)));
    }

    @Test
    public void progressReportTapOpensThatExamsReport() {
        MainActivity main = student();
        open(main, "Progress Report");
        ListView list = waitForRows(main, R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        tap(list, "Unit Test Mangsir 2083");
        messagedetail report = started(main, messagedetail.class);
        assertEquals("Unit Test Mangsir 2083", report.getTitle().toString());
        String page = webPage(report, R.id.textContent);
        assertContains(page, "<h3>Sita Gurung</h3>");
        assertContains(page, "<td>18</td>");
    }

    @Test
    public void achievementTapExpandsItsRemarksAndASecondTapFoldsThem() {
        MainActivity main = student();
        open(main, "Achievements");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // An exact 1080 by 4000 measure and layout makes the RecyclerView create its child rows,
        // so getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list.getChildAt(0);
        assertContains(texts(row), "Friday December 11, 2026 26/08/2083 Laxmi Shrestha First place");
        TextView remarks = (TextView) row.findViewById(R.id.Textview_remarks);
        LinearLayout comment = (LinearLayout) row.findViewById(R.id.layout_comment);
        // Folded, the comment layout has a fixed height of 145 pixels.
        assertEquals(145, comment.getHeight());

        row.performClick();
        settle();
        // Expanded, the remarks have no line limit and the comment layout wraps its content.
        assertEquals(Integer.MAX_VALUE, remarks.getMaxLines());
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, comment.getLayoutParams().height);

        // Laying out again applies the expanded size before the second click folds the row.
        list.layout(0, 0, 1080, 4000);
        row.performClick();
        // Folding restores the 5-line limit and the fixed 145 height.
        assertEquals(5, remarks.getMaxLines());
        assertEquals(145, comment.getLayoutParams().height);
    }

    @Test
    public void sentMessageJoinsTheListAndRepliesAreChildren() {
        MainActivity main = student();
        open(main, "Message To School/College");
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expanable_messagelist);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter messages = list.getExpandableListAdapter();
        // Two messages: the first has no reply, so no children; the second has one reply shown as
        // its child.
        assertEquals(2, messages.getGroupCount());
        assertContains(texts(messages.getGroupView(0, false, null, list)), "Leave request");
        assertEquals(0, messages.getChildrenCount(0));
        assertEquals(1, messages.getChildrenCount(1));
        assertContains(texts(messages.getChildView(1, 0, true, null, list)),
                "Re: Bus timing The bus will reach your stop at 7:40 from Monday. 03 Dec 2026");

        ((EditText) main.findViewById(R.id.messagetitle)).setText("Sports kit");
        ((EditText) main.findViewById(R.id.message)).setText("Is the blue kit needed on Friday?");
        // The send only shows its success toast after the server answers, hence the wait.
        main.findViewById(R.id.btnsend).performClick();
        waitUntil(() -> ShadowToast.showedToast("Message Successfully Send"));
        // Reopening the screen fetches the list again, now with the sent message first among 3
        // groups.
        open(main, "Message To School/College");
        ExpandableListView again = (ExpandableListView) main.findViewById(R.id.expanable_messagelist);
        waitUntil(() -> again.getExpandableListAdapter() != null);
        assertEquals(3, again.getExpandableListAdapter().getGroupCount());
        assertContains(texts(again.getExpandableListAdapter().getGroupView(0, false, null, again)),
                "Sports kit Is the blue kit needed on Friday?");
    }

    @Test
    public void messageWithoutAReplyDateStillListsTheMessages() {
        MainActivity main = student();
        // The cached message has no reply date field and empty reply texts; the list must still
        // build.
        cachedAndOffline("MessageToSchool", "{\"android\":[{\"messagetitle\":\"Sports kit\",\"message\":\"Is the blue kit needed?\","
                + "\"messagedatetime\":{\"date\":\"2026-12-10 09:00:00\"},\"replymessagetitle\":\"\",\"replymessage\":\"\"}]}");
        open(main, "Message To School/College");
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expanable_messagelist);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void messageScreenWithNoSchoolPickedAsksForOne() {
        MainActivity main = login("Student", STUDENT, STUDENT_PWD);
        open(main, "Message To School/College");
        // Without a school picked the screen shows this text instead of loading.
        assertContains(texts(shown(main).getView()), "No account selected");
    }

    @Test
    public void messageListNewWithNoSchoolPickedAsksForOne() {
        MainActivity main = login("Student", STUDENT, STUDENT_PWD);
        // The fragment is shown directly in MainActivity's container, outside the drawer.
        show(main, R.id.container, student_messagetoschoolnew.newInstance(""));
        settle();
        assertContains(texts(shown(main).getView()), "No account selected");
    }

    @Test
    public void messageListNewLeftWhileLoadingClosesItsDialog() {
        MainActivity main = student();
        show(main, R.id.container, student_messagetoschoolnew.newInstance(""));
        // The loading dialog is shown as soon as the fragment starts its fetch.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        show(main, R.id.container, new Fragment());
        // Replacing the fragment while it loads must dismiss its dialog; settle() then lets the
        // pending load end after the fragment is gone.
        assertFalse(loading.isShowing());
        settle();
    }

    @Test
    public void messageListNewWithTheServerDownShowsNoRows() {
        MainActivity main = student();
        // Set before the fragment is shown, so its only fetch fails.
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        show(main, R.id.container, student_messagetoschoolnew.newInstance(""));
        settle();
        // A failed fetch leaves the list without an adapter rather than showing empty rows.
        assertNull(((ExpandableListView) main.findViewById(R.id.messagelist_new)).getExpandableListAdapter());
    }

    @Test
    public void messageRowReplyButtonShowsThatMessagesReply() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        java.util.Date date = new java.util.Date();
        // The adapter is tested on its own with two messages, each with its own reply, so a reply
        // from the wrong row would show.
        MessageAdapter messages = new MessageAdapter(new ArrayList<>(Arrays.asList(
                new Message("1", "Bus timing", "Later bus?", date, "Re: Bus timing", "At 7:40.", date),
                new Message("2", "Uniform", "Sweater?", date, "Re: Uniform", "At the store.", date))), activity);
        ListView parent = new ListView(activity);
        View row = messages.getView(0, null, parent);
        // The reply button fills the row's reply fields with that row's own reply.
        row.findViewById(R.id.btnImage).performClick();
        assertEquals("Re: Bus timing", ((TextView) row.findViewById(R.id.reply_title)).getText().toString());
    }

    @Test
    public void messageWithAnEmptyTitleOrTextIsNotSent() {
        MainActivity main = student();
        open(main, "Message To School/College");
        EditText title = (EditText) main.findViewById(R.id.messagetitle);
        EditText text = (EditText) main.findViewById(R.id.message);
        text.setText("Is the blue kit needed?");
        // Only the text is filled, so the title check rejects the send first.
        main.findViewById(R.id.btnsend).performClick();
        assertTrue(ShadowToast.showedToast("Message title should not be blank"));
        title.setText("Sports kit");
        text.setText("");
        main.findViewById(R.id.btnsend).performClick();
        assertTrue(ShadowToast.showedToast("Message should not be blank"));
        settle();
        // After both rejections no send reached the server, so no success toast ever appears.
        assertFalse(ShadowToast.showedToast("Message Successfully Send"));
        // A rejected send keeps what the user typed in the title.
        assertEquals("Sports kit", title.getText().toString());
    }

    @Test
    public void principalDeskShowsTheMessage() {
        MainActivity main = student();
        open(main, "Principal Desk");
        assertContains(webPage(main, R.id.webviewMessage), "Principal Meena Koirala");
    }

    @Test
    public void downloadTapOpensItsLink() {
        MainActivity main = student();
        open(main, "Downloads");
        ListView list = waitForRows(main, R.id.downloadlist);
        assertEquals(3, list.getAdapter().getCount());
        // Child index equals adapter position only while the list is scrolled to the top, which
        // holds for three rows on a fresh screen.
        list.getChildAt(find(list, "Admission Form")).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.school.example/downloads/admission-form.pdf", view.getDataString());
    }

    @Test
    public void offlineDownloadsSeenBeforeShowTheirCachedRows() {
        MainActivity main = student();
        open(main, "Downloads");
        waitForRows(main, R.id.downloadlist);
        offline();
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        // The first open stored the downloads; this open can only show them from the cache.
        open(main, "Downloads");
        assertEquals(3, waitForRows(main, R.id.downloadlist).getAdapter().getCount());
    }

    @Test
    public void contactUsShowsTheSchoolsContacts() {
        MainActivity main = student();
        open(main, "Contact Us");
        assertContains(webPage(main, R.id.webviewMessage), "Open Sunday to Friday");
    }

    @Test
    public void aboutSchoolShowsThePickedSchoolsPage() {
        MainActivity main = student();
        open(main, "About School/College");
        String page = webPage(main, R.id.webviewMessage);
        assertContains(page, "Founded in 1998");
        assertContains(page, "Our aim");
        assertFalse(page.contains("Riverside"));
    }

    @Test
    public void withNoSchoolPickedAScreenAsksForOne() {
        MainActivity main = login("Student", STUDENT, STUDENT_PWD);
        open(main, "Bills");
        assertContains(texts(shown(main).getView()), "No account selected");
        assertTrue(ShadowToast.showedToast("No Account Selection."));
    }

    @Test
    public void offlineAScreenSeenBeforeShowsItsCachedRows() {
        MainActivity main = student();
        open(main, "Bills");
        waitForRows(main, R.id.list);
        offline();
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        open(main, "Receipt");
        // Opening another screen in between forces Bills to be rebuilt from the cache.
        open(main, "Bills");
        String rows = texts(waitForRows(main, R.id.list));
        assertContains(rows, "Kartik 2083");
        assertContains(rows, "Mangsir 2083");
    }

    @Test
    public void offlineAScreenNeverSeenShowsTheNoInternetDialog() {
        MainActivity main = student();
        offline();
        // Nothing was ever stored for attendance, so offline the screen can only show the
        // no-internet dialog.
        open(main, "Attendance");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertContains(((TextView) dialog.findViewById(android.R.id.message)).getText().toString(),
                "working internet connection is required");
        ListView list = (ListView) main.findViewById(R.id.list);
        // No adapter is set, so no empty or stale rows are shown behind the dialog.
        assertNull(list.getAdapter());
    }

    @Test
    public void billDetailClosedWhileLoadingClosesItsDialog() throws Exception {
        // A server that takes the request and has not answered yet.
        try (java.net.ServerSocket slow = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Utilities.mpathshalapath = "http://127.0.0.1:" + slow.getLocalPort();
            org.robolectric.android.controller.ActivityController<singlebilldetail> detail =
                    Robolectric.buildActivity(singlebilldetail.class).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Tearing the screen down mid-load must close its progress dialog.
            detail.pause().stop().destroy();
            assertFalse(progress.isShowing());
        }
        // Runs after the socket is closed, so the stalled request fails and finishes before the
        // next test.
        settle();
    }
}
