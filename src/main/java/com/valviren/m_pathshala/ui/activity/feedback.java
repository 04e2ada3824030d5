/*
 * Feedback form that mails the user's subject, email address and message through the server's mail
 * script. The send button is enabled at start only if a network connection is present. A click
 * runs CheckValid, then sendEmail. sendEmail builds a GET URL and starts LongOperation, which
 * shows a progress dialog while the reply is read. A trimmed reply of "1" counts as success; any
 * reply finishes the screen, while a network error shows only its message and leaves the form
 * open.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class feedback extends AppCompatActivity {
	/**
	 * Filled on each valid click just before sendEmail runs; sendEmail reads email from its field,
	 * not from a parameter.
	 */
	private String packageName;
	private String loginPhNo;
	private String subject;
	private String email;
	private String message;
	private String login_user_name;


	Button btn;
	TextView texttitle;
	TextView textmessage;
	TextView textEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		texttitle = (TextView) findViewById(R.id.messagetitle);
		textmessage = (TextView) findViewById(R.id.message);
		textEmail= (TextView) findViewById(R.id.email);

		ButterKnife.inject(this);
		getSupportActionBar().setTitle("mPathshala");
		btn = (Button) findViewById(R.id.btnsend);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Utilities uti = new Utilities();
		Boolean internetcheck = Utilities.haveNetworkConnection(this);
		if (internetcheck == false) {
			btn.setEnabled(false);
			Toast.makeText(getApplicationContext(),	"No Internet Access on Device", Toast.LENGTH_LONG).show();
		} else {
			btn.setEnabled(true);
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CheckValid returns true when a field is empty, so only a complete form is sent.
				if(!CheckValid())
				{
					packageName=Utilities.packageName;
					loginPhNo=Utilities.loginuserid;
					subject=texttitle.getText().toString();
					email=textEmail.getText().toString();
					message=textmessage.getText().toString();
					login_user_name=Utilities.username;
					sendEmail(packageName,loginPhNo,subject,message,login_user_name);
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

		// The checks are chained with else, so only the first empty field, in the order email,
		// subject, message, gets a toast and focus.
		if (textEmail.getText().toString().isEmpty()) {
			Toast.makeText(getApplicationContext(), "Please enter email address", Toast.LENGTH_LONG).show();
			textEmail.requestFocus();
			error = true;
		}else
			if (texttitle.getText().toString().isEmpty()) {
				Toast.makeText(getApplicationContext(), "Please enter subject", Toast.LENGTH_LONG).show();
				texttitle.requestFocus();
				error = true;
			}else
				if (textmessage.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "Please enter the comment or feedback", Toast.LENGTH_LONG).show();
					textmessage.requestFocus();
					error = true;
				}
		return error;
	}

	protected void sendEmail(String packagename, String loginPhNo, String subject, String message,String userName) {
		String url = "";

		// The msg value joins two encoded pieces. Percent-encoding works per character, so the
		// joined result equals the encoding of the whole text, which starts with the email line
		// and then gives the package name, the login phone number and the message.
		url=Utilities.mpathshalapath+"/mail.php?title="+Uri.encode(subject)+"&msg="+Uri.encode("\nEmail Address:"+email+"\n")+
				Uri.encode("\nPackage Name:"+packagename+"\n  Login Phone No.: "+loginPhNo+"\n"+message)+"&senderid="+Uri.encode("mPathshalaApp");
		new LongOperation().execute(url);
	}

	private class LongOperation extends AsyncTask<String, Void, Void> {
		private String Error = null;
		private String Content;
		private ProgressDialog Dialog = new ProgressDialog(feedback.this, R.style.AppTheme_White_Dialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Sending Feedback");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {
				URL urlObj = new URL(urls[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) urlObj
						.openConnection();
				InputStream in = urlConnection.getInputStream();
				Content = Utilities.readStream(in);
				// Disconnects only after the whole reply has been read.
				urlConnection.disconnect();
			} catch (IOException e) {
				Error = e.getMessage();
				// Sends control to onCancelled instead of onPostExecute; Content stays null, and
				// Error holds the message to show.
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
				// For example, a body of " 1\n" trims to "1" and counts as sent, while "0" or any
				// other text shows the error toast.
				if (Content.toString().trim().equals("1"))
					Toast.makeText(getApplicationContext(), "Email sent succesfuly",Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getApplicationContext(), "Sending email error",Toast.LENGTH_LONG).show();
				// Reached only when a reply arrived, so after a network error the form stays open
				// for another try.
				finish();
			}
		}
	}
}
