/*
 * Shows one message on its own screen. The title comes from Utilities.strempty1. The body,
 * Utilities.strempty2, is inserted as HTML into a justified paragraph in a WebView, and the
 * viewport tag lets the user zoom. Up in the action bar closes the screen, and resume and pause
 * are reported to MPathshalaApplication.
 */
package com.valviren.m_pathshala.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

public class messagedetail extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_messagedetail);
		setTitle(Utilities.strempty1);
		
		WebView webViewIntro = (WebView) findViewById(R.id.textContent);
		
		String textContent = "<meta name=\"viewport\" content=\"user-scalable=yes\"/><html><body> <p align=\"justify\">";
		// Inserted as HTML, so any tags inside the message are rendered rather than shown as text.
		textContent += Utilities.strempty2;
		textContent += "</p>"
				+ "</body></html>";
		
		// With a null base URL, relative links in the message have no page address to resolve
		// against.
		webViewIntro.loadDataWithBaseURL(null, textContent, "text/html", "utf-8", null);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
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
}
