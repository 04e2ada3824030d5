package com.valviren.m_pathshala.ui.fragment;

import com.valviren.m_pathshala.Utilities;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a page with a blocking GET and parses it as a JSON object. Call it from a background
 * thread, e.g. AsyncTask.doInBackground.
 */
public class JSONParser {

    public JSONParser() {
    }

    /**
     * Returns null on any failure: an empty or malformed url, no connection, an HTTP error or a
     * body that is not a JSON object.
     */
    public JSONObject getJSONFromUrl(String url) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return new JSONObject(Utilities.readStream(urlConnection.getInputStream()));
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
