package se.belreren.daniel.eibsolar.service;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request to the facilities service. The first text is the path and query after the base
 * address; a second text is posted as JSON. Callers override onPostExecute, which gets the
 * response body, or null when the request failed.
 */
public class RequestTask extends AsyncTask<String, Void, String> {

    /**
     * The service's base address: by default the stub server on this machine.
     */
    public static String baseUrl = "http://localhost:8086/";

    private String mAuthHeader;

    public void setAuthHeader(String authHeader) {
        mAuthHeader = authHeader;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + params[0]).openConnection();
            connection.setRequestProperty("Authorization", mAuthHeader);
            if (params.length > 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(params[1].getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("EXCEPTION", "E:" + e.getMessage());
            return null;
        }
    }
}
