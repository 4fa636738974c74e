/*
 * Submits one score to a remote server as an HTTP POST and keeps the response. All the work runs
 * in the constructor, which blocks the calling thread for up to the connect and read timeouts;
 * afterwards getResponseCode and lastContent hold the result.
 */
package nl.obleren.pinguinpush;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xml.sax.InputSource;

class PostScore {

    private int lastResponseCode = 0;
    protected String lastContent = "";
    /**
     * Sent as the stars value on every submission.
     */
    private final String stars = "0";

    public PostScore(String name, int level, int score, String playerId) { 
        HttpURLConnection httpUrlConnection = null; 
        URL url; 
        String request = "http://www.scores.example/pinguinback/submitscore.php"; 
         
        try { 
            String parameters = "?"; 
            // Everything goes in the query string, and the POST has no body. Name and player id
            // are URL-encoded, and String.valueOf turns a null into the text null.
            parameters = parameters 
                + "playerid=" + URLEncoder.encode(String.valueOf(playerId), "UTF-8")
                + "&score=" + score
                + "&name="  + URLEncoder.encode(String.valueOf(name), "UTF-8")
                + "&level=" + level
                + "&stars=" + stars;
            request+=parameters; 

            url = new URL(request); 
            httpUrlConnection = (HttpURLConnection) url.openConnection(); 
            httpUrlConnection.setDoInput(true); 
            httpUrlConnection.setDoOutput(true); 
            httpUrlConnection.setUseCaches (false); 
            httpUrlConnection.setRequestMethod("POST"); 
            httpUrlConnection.setRequestProperty("Connection", "Close");
            httpUrlConnection.setRequestProperty("charset", "utf-8");
            httpUrlConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            httpUrlConnection.setConnectTimeout(5000); 
            httpUrlConnection.setReadTimeout(10000); 
             
            httpUrlConnection.connect(); 
            int responseCode = httpUrlConnection.getResponseCode(); 
             
            // Only a 200 response has its body read into lastContent; other codes are still stored
            // below.
            if (responseCode == 200) 
                {           
                    InputStream stream = httpUrlConnection.getInputStream();
                    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                    InputSource source = new InputSource(reader);
                    source.setEncoding("UTF-8");
              
                    BufferedReader in = new BufferedReader(source.getCharacterStream());
                      String content = ""; 
                      String word = "";
                      // readLine returns null at end of stream, which ends the loop; line breaks
                      // are not kept.
                      do {
                           word =  in.readLine();
                           if (word != null)content += new String(word.getBytes("UTF-8"),"UTF-8");
                      } while (word != null);
                    in.close (); 
                    lastContent = content;

                } 
            // Any exception skips this line, so a failed request leaves the code 0 and the content
            // empty.
            lastResponseCode = responseCode; 
        } catch (Exception e) { 
        } finally { 
            // Runs on success and on failure, so the connection is disconnected either way.
            if (httpUrlConnection != null) 
                try { httpUrlConnection.disconnect(); } catch (Exception e) { 
                } 
        } 
         
}

    public int getResponseCode(){
        return lastResponseCode;
    }
     
}
