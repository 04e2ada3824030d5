/*
 * Screen where the logged-in user sets a new password. The reset button is enabled at start only
 * if a network connection is present. A click runs CheckValid, then posts a form with the user's
 * id, user type, new password and package name to the server's change-password script.
 * LongOperation sends the post in the background behind a progress dialog and shows the server's
 * reply, or the failure message, as a toast. The activity finishes right after starting the task,
 * so the dialog is handed to the activity's Dialog field for onDestroy to close.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class changepassword extends AppCompatActivity {
	private static final String TAG = "ChangePassword";

	@InjectView(R.id.newpassword) EditText _newpassword;
	@InjectView(R.id.confirmnewpassword) EditText _confirmpassword;
	/**
	 * Null until a request starts; LongOperation.onPreExecute stores its own dialog here so
	 * onDestroy can dismiss it.
	 */
	private ProgressDialog Dialog;

	Button btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		ButterKnife.inject(this);
		btn = (Button) findViewById(R.id.btnresetpassword);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Utilities uti = new Utilities();
		Boolean internetcheck = Utilities.haveNetworkConnection(this);
		
		if (internetcheck == false) {
			btn.setEnabled(false);
			Toast.makeText(getApplicationContext(), "No Internet Access on Device", Toast.LENGTH_LONG).show();
		} else {
			btn.setEnabled(true);
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CheckValid returns true on an error, so the request goes out only when it
				// returns false.
				if (!CheckValid()) {
					String url = "";
					
					url = Utilities.mpathshalapath+"/andchangepassword.php";
					// Sent as a POST form, so the new password stays out of the address.
					String form = "id="+Uri.encode(Utilities.loginuserid)+"&usertype="+Uri.encode(Utilities.usertype)+"&pwd="+Uri.encode(_newpassword.getText().toString().trim())+"&package="+Uri.encode(Utilities.packageName);
					new LongOperation().execute(url, form);
					// Finishing here means the task's callbacks run after the screen is gone; its
					// toasts use the application context so they still show.
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MPathshalaApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MPathshalaApplication.activityPaused();
	}

	@Override
	public void onDestroy() {
		if (Dialog != null && Dialog.isShowing()) {
			Dialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Validating form
	 */
	public boolean CheckValid() {
		boolean error = false;

		// Catches only the case where both fields are empty. For example, "abc" and "" skips this
		// check but fails the mismatch check below.
		if (_newpassword.getText().toString().isEmpty() &&  _confirmpassword.getText().toString().isEmpty()) {
			Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_LONG).show();
			_newpassword.requestFocus();
			error = true;
		}
		// Compares untrimmed text, while the form sends the trimmed value. For example, " abc"
		// typed twice passes, and "abc" is sent.
		if(!_newpassword.getText().toString().equals(_confirmpassword.getText().toString())){
			Toast.makeText(getApplicationContext(), "Password Mismatch", Toast.LENGTH_LONG).show();
			_newpassword.requestFocus();
			error = true;
		}
		return error;
	}

	private class LongOperation extends AsyncTask<String, Void, Void> {
		private String Error = null;
		private String Content;
		/**
		 * Shadows the activity's Dialog field; onPreExecute copies this dialog into it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				changepassword.this, R.style.AppTheme_White_Dialog);

		@Override
		protected void onPreExecute() {
			// The screen closes at once; its onDestroy dismisses this dialog.
			changepassword.this.Dialog = Dialog;
			Dialog.setMessage("Changing password");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {
				URL urlObj = new URL(urls[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) urlObj
						.openConnection();
				// Allowing output and writing the body below makes HttpURLConnection send a POST.
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = urlConnection.getOutputStream();
				// Uri.encode has already percent-encoded every value, so these UTF-8 bytes are
				// plain ASCII.
				out.write(urls[1].getBytes("UTF-8"));
				out.close();
				InputStream in = urlConnection.getInputStream();
				Content = Utilities.readStream(in);
			} catch (IOException e) {
				Error = e.getMessage();
				// Marks the task cancelled, so AsyncTask calls onCancelled instead of
				// onPostExecute after this returns; Content stays null on this path.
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
			if (Dialog != null && Dialog.isShowing()) {
				try {
					Dialog.dismiss();
				} catch (Exception ex) {

				}
			}

			if (Error != null) {
				Toast.makeText(getApplicationContext(), Error,
						Toast.LENGTH_SHORT).show();
			} else {
				
				Toast.makeText(getApplicationContext(), Content.toString().trim(),
						Toast.LENGTH_LONG).show();
				// Clears both fields only after a reply arrives without an error.
				_newpassword.setText("");
				_confirmpassword.setText("");
			}
		}
	}
}
