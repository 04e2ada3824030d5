/*
 * Signs a user in as Student or Management, or goes straight to MainActivity when DBHelper already
 * holds any stored row. login validates the two fields and builds a POST form whose endpoint
 * depends on the spinner's text. It hands the form to LoginTask, which parses a reply starting
 * with R into Utilities statics and DBHelper, then opens MainActivity. hasNotification and
 * notificationDialogClosed are shared by the notification and offline dialogs: the offline dialog
 * is held back while a notification is pending, and the connectivity check reruns once the
 * notification is acknowledged. Notifications come from the launch intent or from a local
 * broadcast receiver registered between onStart and onStop.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Login screen for the app.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    @InjectView(R.id.input_email)
    EditText _emailText;
    @InjectView(R.id.btn_login)
    Button _loginButton;
    @InjectView(R.id.link_signup)
    TextView _signupLink;
    /**
     * True while the most recent intent passed to showNotificationDialog carried a title or
     * message; while true, showNoInternetDialog shows nothing.
     */
    boolean hasNotification;
    /**
     * False from the moment a notification dialog is shown until its OK button is pressed; starts
     * true in onCreate.
     */
    boolean notificationDialogClosed;
    private static final int REQUEST_SIGNUP = 0;
    Spinner spinner;
    /**
     * login compares the selected item's text with "Student" and "Management" to pick the
     * endpoint, so renaming an item changes which URL is used.
     */
    String[] spinnerItems = {"Student", "Management"};
    List<String> stringlist;
    @InjectView(R.id.input_password)
    EditText _passwordText;
    DBHelper mydb;
    /**
     * first, second and third hold the first three '|' fields of a successful login reply, and
     * menu holds the fourth; LoginTask fills them and reads them only after a reply starting with
     * R.
     */
    String first;
    String second;
    String third;
    String menu;
    private static final String mnuList = "31,32,33,34,35,36,38,39";
    String userType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);

        setSpinner();

        // When a stored login exists, setGlobals calls finish and starts MainActivity; finish only
        // schedules closing, so the rest of onCreate still runs.
        setGlobals();

        setLoginButton();

        // These flags keep the screen on and let this activity appear over the lock screen, waking
        // the device when it starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The flags are reset and the launch intent's notification is handled before the
        // connectivity check, so an offline dialog is held back while a notification dialog is
        // open.
        hasNotification = false;
        notificationDialogClosed = true;
        showNotificationDialog(getIntent());
        checkInternetConnection();

        // The encoded package name is used as the messaging topic, and the subscription is made
        // only when a device token already exists.
        String packageNameEncoded = Uri.encode(getApplication().getPackageName());
        final String deviceToken = FirebaseInstanceId.getInstance().getToken();
        if(deviceToken != null){

            FirebaseMessaging.getInstance().subscribeToTopic(packageNameEncoded);
        }
    }
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotificationDialog(intent);
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // The receiver is registered in onStart and unregistered in onStop, so it does not show
        // notices that arrive while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
    @Override
    protected void onResume(){
        super.onResume();
        MPathshalaApplication.activityResumed();
        checkInternetConnection();
    }
    @Override
    protected void onPause(){
        super.onPause();
        MPathshalaApplication.activityPaused();
    }
    /**
     * Enables the login button only when Utilities reports a network connection; otherwise it
     * disables the button and asks for the offline dialog, which may be withheld while a
     * notification is pending.
     */
    private void checkInternetConnection(){
        Utilities globalclass=new Utilities();
        Boolean internetcheck = globalclass.haveNetworkConnection(this);
        if(!internetcheck ){
            _loginButton.setEnabled(false);
            showNoInternetDialog();
        }
        else{
            _loginButton.setEnabled(true);
        }

    }
    private void showNoInternetDialog(){
        // Choosing OK finishes the activity; because the dialog is cancelable, dismissing it with
        // back or a tap outside leaves the activity open with login disabled.
        if(!hasNotification && notificationDialogClosed){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection")
                    .setMessage("A working internet connection is required to use this app. Please try again when you have a working internet connection.")
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            AlertDialog alertDialogObj = builder.create();
            alertDialogObj.show();
        }
    }
    private void showNotificationDialog(Intent intent){
        String title = intent.getStringExtra("notificationTitle");
        String message = intent.getStringExtra("notificationMessage");
        // Either extra being present counts as a notification; an intent with neither resets
        // hasNotification to false.
        hasNotification = title != null || message != null;

        if(hasNotification) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            hasNotification = false;
                            notificationDialogClosed = true;
                            // Once the notification is acknowledged, the deferred connectivity
                            // check runs and may now show the offline dialog.
                            checkInternetConnection();
                        }
                    });
            AlertDialog alertDialogObj = builder.create();
            alertDialogObj.show();
            // Marked open after show, so checkInternetConnection keeps the offline dialog back
            // until OK is pressed.
            notificationDialogClosed = false;
            // The extras are removed from the activity's own intent, so a later call with
            // getIntent finds no notification; when this runs from the receiver, the broadcast
            // intent keeps its extras.
            getIntent().removeExtra("notificationTitle");
            getIntent().removeExtra("notificationMessage");
        }
    }
    /**
     * This is called when the login button is pressed, and verifies login.
     */
    public void login() {
        checkInternetConnection();
        userType=spinner.getSelectedItem().toString();
        String url = "";
        // validate has already shown a field-specific toast; onLoginFailed adds a general one and
        // re-enables the button.
        if (!validate()) {
            onLoginFailed();
        } else {
            String email = _emailText.getText().toString();
            String password = _passwordText.getText().toString();
            // The package name sent to the server defaults to this app's own, and two fixed login
            // ids map to another name; setGlobals applies the same mapping to a stored login, so
            // both lists must stay in step.
            Utilities.packageName = getPackageName();
            if( email != null && (email.equals("5550100001") ||email.equals("5550100002"))){
                Utilities.packageName = "com.valviren.m_pathshala.csadm";
            }
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            if(userType.equals("Management"))
            {
                url = Utilities.mpathshalapath + "/andloginmanagement.php";
            }
            else if(userType.equals("Student"))
            {
                url = Utilities.mpathshalapath + "/andloginstudents.php";
            }
            // The login goes as a POST form, so the password stays out of the address.
            String form = "mobile=" + Uri.encode(email) + "&pwd=" + Uri.encode(password) + "&package=" + Uri.encode(Utilities.packageName)+"&deviceid="+deviceToken+"&devicetype=a";
            new LoginTask().execute(url, form);

        }
    }
    /**
     * Posts the login form on a background thread and handles the reply on the main thread, with a
     * progress dialog shown in between.
     */
    private class LoginTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog Dialog;
        private String Error = null;
        private String result;
        @Override
        protected void onPreExecute() {
            Dialog = new ProgressDialog(LoginActivity.this);
            Dialog.setMessage("Getting Data ...");
            Dialog.setIndeterminate(false);
            Dialog.setCancelable(true);
            Dialog.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Enabling output makes the connection send a POST with the form as a UTF-8 body;
                // opening the input stream then sends the request and waits for the reply.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = urlConnection.getOutputStream();
                out.write(urls[1].getBytes("UTF-8"));
                out.close();
                InputStream in = urlConnection.getInputStream();
                result = Utilities.readStream(in);
            } catch (IOException e) {
                Error = e.getMessage();
                cancel(true);
            }
            return null;
        }

        // A cancelled task skips onPostExecute; its error branch still closes the dialog and tells the user.
        @Override
        protected void onCancelled() {
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                Dialog.dismiss();
            } catch (Exception e) {
            }
            if (Error != null) {
                Toast.makeText(LoginActivity.this, Error, Toast.LENGTH_LONG).show();
            } else {
                String s = result.trim();
                // A reply starting with "R" means the login was registered: type|user id|website[|menu]
                if (s.toString().trim().toUpperCase().startsWith("R")) {

                    // For example, "Register-M|42|site|31,32" gives first "Register-M", second
                    // "42" and third "site". Because first without "Register-" is "M", the fourth
                    // token is read as the menu, replaces the stored menu and becomes
                    // Utilities.MenuList. The reply needs at least three fields, or four for type
                    // M, or nextToken throws.
                    StringTokenizer tokens = new StringTokenizer(s, "|");
                    first = tokens.nextToken();
                    second = tokens.nextToken();
                    third = tokens.nextToken();
                    if (first.replace("Register-", "").equals("M")) {
                        menu = tokens.nextToken();
                        mydb.deleteMenu();
                        mydb.insertMenuval((menu));
                        Utilities.MenuList = menu;
                    }
                }
                if (s.toString().trim().toUpperCase().startsWith("R")) {
                    // Only "Register" is stripped, so "Register-M" is stored as "-M".
                    Utilities.usertype = first.replace("Register", "");
                    Utilities.anduserid = second;
                    Utilities.loginuserid = _emailText.getText().toString().trim();
                    if(Utilities.loginuserid.equals("")){
                        Utilities.loginuserid = "567";
                    }
                    Utilities.websiteaddress = third;
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other reply is shown to the user as it is, and the button is re-enabled
                    // for another try.
                    Toast.makeText(LoginActivity.this, s, Toast.LENGTH_LONG).show();
                    _loginButton.setEnabled(true);
                }
                // Both fields are cleared after any server reply, but they keep their text after
                // an I/O error.
                _emailText.setText("");
                _passwordText.setText("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When signup reports RESULT_OK, the login screen closes as well.
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == RESULT_OK) {

                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        _loginButton.setEnabled(true);
    }

    /**
     * Checks the login id first, then the password, showing one toast and focusing the first empty
     * field; returns false if either is empty.
     */
    public boolean validate() {
        boolean valid = true;
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        if (email.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Login Id", Toast.LENGTH_LONG).show();
            _emailText.requestFocus();
            valid = false;
        } else if (password.isEmpty() || password.length() < 1) {
            Toast.makeText(getApplicationContext(), "Please Enter the password", Toast.LENGTH_LONG).show();
            _passwordText.requestFocus();
            valid = false;

        }
        return valid;
    }
    /**
     * Any stored row counts as an existing login. Values are loaded into Utilities with failures
     * ignored, the package name is chosen as in login, and the app goes straight to MainActivity.
     */
    public void setGlobals(){
        mydb = new DBHelper(this);
        if (mydb.numberOfRows() > 0) {
            try {
                Utilities.getdatabasevalues(mydb);
            } catch (Throwable t) {
            }
            Utilities.packageName = getPackageName();
            if(Utilities.loginuserid.equals("5550100001") || Utilities.loginuserid.equals("5550100002")){
                Utilities.packageName = "com.valviren.m_pathshala.csadm";
            }
            this.finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Fills the role spinner from spinnerItems; the listener does nothing, so the choice is read
     * only when login runs.
     */
    private void setSpinner(){
        stringlist = new ArrayList<String>(Arrays.asList(spinnerItems));
        spinner = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview, stringlist);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_textview);

        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    private void setLoginButton(){
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        _signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, SignupActivity.class), REQUEST_SIGNUP);
            }
        });

    }
}
