package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.fragment.student_viewnotice;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    @Test
    public void emptyLoginIdIsRefused() {
        submitLogin("Student", "", "x");
        assertTrue(ShadowToast.showedToast("Please Enter Login Id"));
    }

    @Test
    public void studentLogsInPicksSchoolAndReachesNotice() {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Riverside Academy");
        assertEquals("-S", Utilities.usertype);
        assertEquals("RSA", Utilities.userid);
        waitUntil(() -> shown(main) instanceof student_viewnotice);
        assertContains(texts(waitForRows(main, R.id.list)), "Library Book");
    }
}
