/*
 * Shows one student's details, passed in through the launching intent's extras, and hides whatever
 * is empty. onCreate binds each TextView and layout and copies the name, class, roll number and
 * parents' names as given. It cleans the phone, route, scholarship and extra fee values by
 * removing every space, then hides any view whose result is blank or the literal text "null".
 * Three flags record whether any route, scholarship or extra fee value survived; they decide which
 * section layouts to hide and, when all three are false, the whole other-info card. Lifecycle
 * hooks report resume and pause to MPathshalaApplication, and the home arrow closes the screen.
 */
package com.valviren.m_pathshala.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;

public class mgmt_singlestudentinfo extends AppCompatActivity {
    /**
     * These views are found once in onCreate and filled there; no other method reads them.
     */
    TextView studentinfo1,ClassText,rollno,fathersname,guardiansname,phone1,phone2,phone3,rootno;
    CardView CV;
    /**
     * Each flag is set while the extras are read and is tested only at the end of onCreate, so it
     * must be assigned before the visibility checks run.
     */
    boolean route,scholarship,extrafee;
    LinearLayout llRoute,llScholardhip,llExtrafee;
    TextView sc1,sc2,sc3,ef1,ef2,ef3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgmt_singlestudentinfo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The action bar title is given as HTML so that it renders in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\"><large>Student Detail<large></font>"));

        studentinfo1 = (TextView) findViewById(R.id.studentinfo);
        ClassText = (TextView) findViewById(R.id.Class);
        rollno = (TextView) findViewById(R.id.rollno);
        fathersname = (TextView) findViewById(R.id.fathersname);
        guardiansname = (TextView) findViewById(R.id.guardiansname);
        phone1 = (TextView) findViewById(R.id.phone1);
        phone2 = (TextView) findViewById(R.id.phone2);
        phone3 = (TextView) findViewById(R.id.phone3);
        rootno=(TextView)findViewById(R.id.root);

        llRoute = (LinearLayout)findViewById(R.id.layoutRoute);
        llScholardhip = (LinearLayout)findViewById(R.id.layoutScholarship);
        llExtrafee = (LinearLayout)findViewById(R.id.layoutExtraFee);

        CV = (CardView)findViewById(R.id.card_viewOtherInfo);

        sc1 = (TextView) findViewById(R.id.sc1);
        sc2 = (TextView) findViewById(R.id.sc2);
        sc3 = (TextView) findViewById(R.id.sc3);

        ef1 = (TextView) findViewById(R.id.ef1);
        ef2 = (TextView) findViewById(R.id.ef2);
        ef3 = (TextView) findViewById(R.id.ef3);

        // The extras must carry every key read below. These first five values are shown unchanged,
        // even when they are empty.
        Bundle bundle = getIntent().getExtras();
        String stuff = bundle.getString("name");
        studentinfo1.setText(stuff);

        stuff = bundle.getString("Class");
        ClassText.setText(stuff);

        stuff = bundle.getString("rollno");
        rollno.setText(stuff);

        stuff = bundle.getString("fathersname");
        fathersname.setText(stuff);

        stuff = bundle.getString("guardiansname");
        guardiansname.setText(stuff);

        // Spaces are stripped before the test, so " 98 76 " becomes "9876" and is shown, while "
        // " becomes "" and hides the view. The text "null" also counts as no value.
        stuff = bundle.getString("phone1").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null")) {
            phone1.setVisibility(View.GONE);
        } else {
            phone1.setText(stuff);
        }

        stuff = bundle.getString("phone2").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null")) {
            phone2.setVisibility(View.GONE);
        } else {
            phone2.setText(stuff);
        }

        stuff = bundle.getString("phone3").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null")) {
            phone3.setVisibility(View.GONE);
        } else {
            phone3.setText(stuff);
        }

        // The route flag follows only the rootno value: it becomes true when that value passes the
        // same blank and "null" test as the phones.
        route=false;

        stuff = bundle.getString("rootno").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null"))
        {
            rootno.setVisibility(View.GONE);
            route=false;
        }
        else
        {
            rootno.setText(stuff);
            route=true;
        }

        //scholarship



        scholarship=false;

        // Any one of the three scholarship values being present sets scholarship. For example, sc1
        // "null", sc2 "500" and sc3 "" hide sc1 and sc3, show sc2 and keep the section visible.
        stuff = bundle.getString("sc1").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null"))
        {
            sc1.setVisibility(View.GONE);
        }
        else
        {
            sc1.setText(stuff);
            scholarship=true;
        }
        stuff = bundle.getString("sc2").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null"))
        {
            sc2.setVisibility(View.GONE);
        }
        else
        {
            sc2.setText(stuff);
            scholarship=true;
        }

        stuff = bundle.getString("sc3").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null"))
        {
            sc3.setVisibility(View.GONE);
        }
        else
        {
            sc3.setText(stuff);
            scholarship=true;
        }

        //extrafee


        extrafee=false;

        // Extra fee values follow the same rule as the scholarship values: each blank one is
        // hidden, and a single present one keeps the section.
        stuff = bundle.getString("ef1").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null"))
        {
            ef1.setVisibility(View.GONE);
        }
        else
        {
            ef1.setText(stuff);
            extrafee=true;
        }
        stuff = bundle.getString("ef2").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null"))
        {
            ef2.setVisibility(View.GONE);
        }
        else
        {
            ef2.setText(stuff);
            extrafee=true;
        }

        stuff = bundle.getString("ef3").replace(" ","");
        if (stuff.trim().equals("") || stuff.equals("null"))
        {
            ef3.setVisibility(View.GONE);
        }
        else
        {
            ef3.setText(stuff);
            extrafee=true;
        }

        // Sections are hidden only after all values are read, because each flag depends on every
        // item in its group.
        if(!route)
        {
            llRoute.setVisibility(View.GONE);
        }

        if(!scholarship)
        {
            llScholardhip.setVisibility(View.GONE);
        }

        if(!extrafee)
        {
            llExtrafee.setVisibility(View.GONE);
        }

        // The card disappears only when none of the three sections has anything to show.
        if(!route && !scholarship && !extrafee)
        {
            CV.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the application class that this screen is in the foreground; onPause makes the
        // matching paused call.
        MPathshalaApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MPathshalaApplication.activityPaused();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate ends the activity; other items go to the default
            // handling.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
