/*
 * Sends mail requests to a fixed HTTPS notification endpoint, passing each field as a
 * Base64-encoded query parameter built by getUrlParams. The first sendMail makes a plain GET with
 * recipients, subject, body and an HTML flag. The second POSTs a file's bytes as a chunked request
 * body and puts the file name and other fields in the query. Both return true only for an HTTP 200
 * response; otherwise they log the failure through Logger.logError and return false.
 */
package com.zallaren.common.tool;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NotificationMail {

    public static boolean sendMail(String to, String cc, String bcc, String subject, String body, boolean isHtml) {
        Map<String, String> parameters = new HashMap<String, String>();
        // Null or whitespace-only fields are left out of the query; non-blank values are sent
        // untrimmed.
        if (to != null && to.trim().length() > 0) {
            parameters.put("to", to);
        }
        if (cc != null && cc.trim().length() > 0) {
            parameters.put("cc", cc);
        }
        if (bcc != null && bcc.trim().length() > 0) {
            parameters.put("bcc", bcc);
        }
        if (subject != null && subject.trim().length() > 0) {
            parameters.put("subject", subject);
        }
        if (body != null && body.trim().length() > 0) {
            parameters.put("body", body);
        }

        // Always sent, as the text "true" or "false" before encoding.
        parameters.put("isHtml", String.valueOf(isHtml));
        try {
            String url = "https://notify.example/notificationmail.ashx?" + getUrlParams(parameters);
            // Only a warning is printed; the request is still sent.
            if (url.length() > 2097151)
                System.err.println("WARNING: URL is too long. 404 will be returned.");
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // Reading the response code sends the request, a GET because no method is set; any
            // status other than 200 becomes an exception so the catch logs it and returns false.
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { // success
            } else {
                throw new RuntimeException("Response from server: " + responseCode);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
            return false;
        }
        return true;
    }

    /**
     * Unlike the first overload, this one takes no cc, bcc or HTML flag, and it adds a "filename"
     * parameter.
     */
    public static boolean sendMail(String to, String subject, String body, File file, String fileName) {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            if (to != null && to.trim().length() > 0) {
                parameters.put("to", to);
            }

            if (fileName != null && fileName.trim().length() > 0) {
                parameters.put("filename", fileName);
            }

            if (subject != null && subject.trim().length() > 0) {
                parameters.put("subject", subject);
            }
            if (body != null && body.trim().length() > 0) {
                parameters.put("body", body);
            }

            String url = "https://notify.example/notificationmail.ashx?" + getUrlParams(parameters);
            if (url.length() > 2097151)
                System.err.println("WARNING: URL is too long. 404 will be returned.");
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // The body goes out in 8 KB chunks, so its length is not needed up front and it is not
            // held whole in memory.
            con.setChunkedStreamingMode(8 * 1024);
            OutputStream out = con.getOutputStream();
            FileInputStream in = new FileInputStream(file);
            // Copies the file in 4 KB reads until read returns -1; a null or missing file throws
            // before this and ends in the catch.
            byte[] buffer = new byte[4 * 1024];
            int num;
            while ((num = in.read(buffer)) != -1) {
                out.write(buffer, 0, num);
            }
            out.flush();
            in.close();
            // The status is read only after the whole file has been written.
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { // success
            } else {
                throw new RuntimeException("Response from server: " + responseCode);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    private static String getUrlParams(Map<String, String> params) throws UnsupportedEncodingException {
        // Entries are joined with "&", with none before the first.
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            // Keys are sent raw. Each value is Base64 of its UTF-8 bytes (URL-safe, unwrapped,
            // unpadded), then URL-encoded, e.g. "hi" becomes "aGk". HashMap gives no fixed
            // parameter order.
            result.append(String.format("%s=%s", entry.getKey(), URLEncoder.encode(Base64.encodeToString(entry.getValue().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "ASCII")));
        }
        return result.toString();
    }
}
