/*
 * Shows the text held in Utilities.strnotificationmsg, with a button that closes the screen, and
 * reports pause and resume to MPathshalaApplication. The text is read once in onCreate, so a later
 * change to that static is not shown until the screen is created again.
 */
package com.valviren.m_pathshala.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

public class NotifyMessage extends AppCompatActivity {
    Button btn;
    TextView txt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifymessage);
        btn = (Button) findViewById(R.id.btndismiss);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NotifyMessage.this.finish();
            }
        });

        txt = (TextView) findViewById(R.id.notificationmsg);
        // A null value shows as an empty text view.
        txt.setText(Utilities.strnotificationmsg);
    }
    @Override
    protected void onPause(){
        super.onPause();
        MPathshalaApplication.activityPaused();
    }
    @Override
    protected void onResume(){
        super.onResume();
        MPathshalaApplication.activityResumed();
    }

}
