/*
 * Shows one Notice in a dialog: its title, message, time relative to now and, when it has an image
 * address, a picture fetched over HTTP. onCreate sets the layout and finds the views, then starts
 * a DownloadImagesTask that reads the address from the image view's tag on a background thread and
 * sets the decoded bitmap on the UI thread. The OK button closes the dialog.
 */
package com.valviren.m_pathshala.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valviren.m_pathshala.Notice;
import com.valviren.m_pathshala.R;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomDialogClass extends Dialog {

    public Activity c;
    public Dialog d;
    /**
     * The view fields are assigned in onCreate, so they stay null until the dialog is created.
     */
    public Button yes;
    public TextView title;
    public TextView desc;
    public RelativeTimeTextView relativeTimeTextView;
    public ImageView noticView;
    Notice _notice;

    public CustomDialogClass(Activity a, Notice notice) {
        super(a);
        this.c = a;
        this._notice = notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dailog);
        yes = (Button) findViewById(R.id.btn_ok);
        title = (TextView) findViewById(R.id.notice_title);
        desc = (TextView) findViewById(R.id.notice_Desc);
        noticView = (ImageView) findViewById(R.id.notice_img);
        relativeTimeTextView = (RelativeTimeTextView) findViewById(R.id.notice_Date);
        String imgurl = _notice.getImaUrl();
        // A blank or whitespace-only address skips the download and leaves the image view as the
        // layout defines it; a null address throws here.
        if (!imgurl.toString().trim().equals("")) {
            // The address travels in the view's tag, which is where the task reads it.
            noticView.setTag(_notice.getImaUrl());
            new DownloadImagesTask().execute(noticView);
        }
        title.setText(_notice.getTitle());
        desc.setText(_notice.getMessage());
        relativeTimeTextView.setReferenceTime(_notice.getDate().getTime());

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
         * bitmap lands on the view passed to execute.
         */
        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            return getBitmapfromUrl((String) imageView.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }

        public Bitmap getBitmapfromUrl(String imageUrl) {
            Bitmap bitmap = null;
            try {
                if( !imageUrl.contains("http"))
                {
                    imageUrl="http://"+imageUrl;

                }
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode; any exception on the way is
                // caught below and also yields null, which onPostExecute passes to setImageBitmap,
                // so the view shows no image.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return bitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }
    }
}
