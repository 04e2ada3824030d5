/*
 * Requests a password reset for a login id that the user enters. onCreate enables the reset button
 * only when a network connection exists at start. Each click validates the field and starts
 * LongOperation, which sends a GET to the reset URL off the main thread. The server's reply, or
 * the I/O error, is shown as a toast. Pause and resume are reported to MPathshalaApplication.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SignupActivity extends AppCompatActivity  {
    private static final String TAG = "SignupActivity";
    @InjectView(R.id.input_name)
    EditText _nameText;
    Button btn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        ButterKnife.inject(this);
        btn = (Button) findViewById(R.id.btnresetpassword);
        Utilities globalclass=new Utilities();
        Boolean internetcheck = globalclass.haveNetworkConnection(this);
        // Connectivity is checked only here, so a button disabled at start stays disabled even
        // after a connection appears.
        if(!internetcheck ){
            btn.setEnabled(false);
            Toast.makeText(getApplicationContext(), "No Internet Access on Device", Toast.LENGTH_LONG).show();
        }
        else{
            btn.setEnabled(true);
        }
        btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // CheckValid returns true when the input is invalid, so the request is sent only
                // when it returns false.
                boolean errstr = CheckValid();
                if(!errstr) {
                    // The id is trimmed and URL-encoded into the mob query parameter of a GET
                    // request.
                    String st = "http://www.school.example/includes/ajaxpage/resetpwdm.php?mob=" + Uri.encode(_nameText.getText().toString().trim());
                    new LongOperation().execute(st);
                }
            }
        });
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
    /**
     * Returns true when the field is empty, after showing a toast and focusing the field.
     */
    public boolean CheckValid(){
        boolean found = false;
        if (_nameText.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter valid Name", Toast.LENGTH_LONG).show();
            _nameText.requestFocus();
            found = true;
        }
        return found;
    }
    private class LongOperation extends AsyncTask<String, Void, Void> {
        private String Error = null;
        /**
         * Each click builds a new task, and with it a new dialog, since an AsyncTask can be
         * executed only once.
         */
        private ProgressDialog Dialog = new ProgressDialog(SignupActivity.this);
        private String Content;


        @Override
        protected void onPreExecute() {

            Dialog.setMessage("Resetting password");

            Dialog.show();

        }

        // Call after onPreExecute method
        @Override
        protected Void doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                Content = Utilities.readStream(in);
            } catch (IOException e) {
                Error = e.getMessage();
                cancel(true);
            }

            return null;
        }

        // A cancelled task skips onPostExecute; its error branch still closes the dialog and shows the error.
        @Override
        protected void onCancelled() {
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            Dialog.dismiss();
            if (Error != null) {
                Toast.makeText(getApplicationContext(), Error, Toast.LENGTH_SHORT).show();
            } else {
                // A reply of "0" means the id was not recognised; any other reply is shown as it
                // is, and the field is cleared in both cases.
                if (Content.toString().trim().equals("0")) {
                    Toast.makeText(getApplicationContext(), "Invalid user Id", Toast.LENGTH_LONG).show();
                    _nameText.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), Content.toString().trim(), Toast.LENGTH_LONG).show();
                    _nameText.setText("");
                }
            }
        }

    }
}
