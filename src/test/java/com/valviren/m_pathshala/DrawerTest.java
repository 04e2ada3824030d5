/*
 * Tests MainActivity's navigation drawer: the items it lists for student, management and other
 * user types, the footer's version text and web link, and the fragment an item opens. The drawer
 * follows the static Utilities.usertype as it is when the activity is built. Some tests set that
 * value and Utilities.loginuserid directly, then build MainActivity with Robolectric instead of
 * logging in.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mpathshala.Model.HelpItem;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.fragment.Absentees_List;
import com.valviren.m_pathshala.ui.fragment.MainFragment;
import com.valviren.m_pathshala.ui.fragment.student_bills;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The drawer: its items per user type, its footer and version, and what an item opens. */
public class DrawerTest extends AppTest {

    private static List<String> items(MainActivity main) {
        // Reads the HelpItem name at each position of the drawer list, in drawer order.
        ListAdapter adapter = ((ListView) main.findViewById(R.id.nliveo_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((HelpItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void drawerItemsFollowTheUserType() {
        List<String> student = items(login("Student", STUDENT, STUDENT_PWD));
        assertTrue(student.contains("Bills"));
        assertTrue(student.contains("Achievements"));
        assertTrue(student.contains("Progress Report"));
        // Trail Balance and Student Details are management items, so a student's drawer leaves
        // them out.
        assertFalse(student.contains("Trail Balance"));
        assertFalse(student.contains("Student Details"));

        List<String> management = items(login("Management", MANAGER, MANAGER_PWD));
        assertTrue(management.contains("Trail Balance"));
        assertTrue(management.contains("Student Details"));
        assertTrue(management.contains("Absentees"));
        assertFalse(management.contains("Bills"));
        assertFalse(management.contains("Achievements"));
    }

    @Test
    public void footerShowsVersionAndOpensTheWebLink() {
        MainActivity main = login("Student", STUDENT, STUDENT_PWD);
        assertEquals("Version: 1.5.41", ((TextView) main.findViewById(R.id.nliveo_footer_title)).getText().toString());
        main.findViewById(R.id.nliveo_footer).performClick();
        // The footer click starts an ACTION_VIEW intent for the portal address, which Robolectric
        // records instead of opening.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.school-portal.example"), web.getData());

        // Once offline, the same click starts nothing and shows the no-connection dialog instead.
        offline();
        main.findViewById(R.id.nliveo_footer).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertContains(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "No Internet Connection");
    }

    @Test
    public void itemWithNoScreenOpensMainFragment() {
        // A student's drawer stays open while a management login in the same app changes the user
        // type: the student item "Bills" then has no screen of its own.
        MainActivity main = login("Student", STUDENT, STUDENT_PWD);
        // The second login changes the static user type to management while the first MainActivity
        // stays open. Its drawer still lists Bills, but management has no screen for it, so
        // MainFragment shows with the item's name as its title.
        login("Management", MANAGER, MANAGER_PWD);
        open(main, "Bills");
        assertTrue(shown(main) instanceof MainFragment);
        assertEquals("Bills", ((TextView) main.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void otherUserTypeGetsTheReducedMenuAndAbsentees() {
        // "-T" is neither the student code "-S" nor the management code "-M", and it gets the
        // reduced menu, which includes Absentees.
        Utilities.usertype = "-T";
        Utilities.loginuserid = MANAGER;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> names = items(main);
        assertTrue(names.contains("Absentees"));
        assertFalse(names.contains("Bills"));
        assertFalse(names.contains("Trail Balance"));
        open(main, "Absentees");
        assertTrue(shown(main) instanceof Absentees_List);
    }

    @Test
    public void emptyUserTypeOpensTheStudentScreens() {
        // An empty user type takes the student path, so Bills opens student_bills.
        Utilities.usertype = "";
        Utilities.loginuserid = STUDENT;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, "Bills");
        assertTrue(shown(main) instanceof student_bills);
    }
}
