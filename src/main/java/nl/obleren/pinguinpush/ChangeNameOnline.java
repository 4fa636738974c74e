/*
 * Sends one rename request from its constructor and keeps the HTTP status for getResponseCode to
 * read. The constructor blocks until the server answers, a timeout fires or an error is swallowed.
 */
package nl.obleren.pinguinpush;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Renames the player with this id on the score server, as a POST with the values in the query;
 * any failure leaves the response code at 0.
 */
class ChangeNameOnline {

    private int lastResponseCode = 0;

    public ChangeNameOnline(String name, String playerId) {
        HttpURLConnection httpUrlConnection = null;
        String request = "http://www.scores.example/pinguinback/changename.php";

        try {
            // String.valueOf turns a null name or id into the text null rather than failing, and
            // encoding each value keeps spaces or an ampersand in a name from breaking the query.
            request += "?playerid=" + URLEncoder.encode(String.valueOf(playerId), "UTF-8")
                + "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8");

            httpUrlConnection = (HttpURLConnection) new URL(request).openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Close");
            httpUrlConnection.setRequestProperty("charset", "utf-8");
            httpUrlConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // The two timeouts, 5 s to connect and 10 s to read, bound how long a dead server can
            // hold the constructor before the catch leaves the code unchanged.
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setReadTimeout(10000);

            httpUrlConnection.connect();
            // getResponseCode sends the request and waits for the status line; lastResponseCode is
            // set only after it returns.
            lastResponseCode = httpUrlConnection.getResponseCode();
        } catch (Exception e) {
        } finally {
            if (httpUrlConnection != null)
                try { httpUrlConnection.disconnect(); } catch (Exception e) {
                }
        }
    }

    public int getResponseCode() {
        return lastResponseCode;
    }
}
