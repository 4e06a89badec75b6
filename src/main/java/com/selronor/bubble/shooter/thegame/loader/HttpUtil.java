/*
 * Wraps HTTP calls: an asynchronous GET through the libGDX Net module that hands the body bytes to
 * a callback, a blocking DELETE over HttpURLConnection that returns the body as text, and a helper
 * that reports a fixed failure.
 */
package com.selronor.bubble.shooter.thegame.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.selronor.bubble.shooter.util.ui.BytesCallback;
import com.selronor.bubble.shooter.util.ui.ObjectCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil{
    /**
     * Read once when the class initialises, so the class must first be used after the backend has
     * set Gdx.net.
     */
    private static Net net = Gdx.net;

    public static void httpGet(final String url, final BytesCallback callback){
        HttpRequest request = new HttpRequest("GET");

        request.setUrl(url);

        net.sendHttpRequest(request, new HttpResponseListener(){
            @Override
            public final void handleHttpResponse(HttpResponse response){
                // Only status 200 counts as success; any other status, a failure or a cancellation
                // gives the callback null and false.
                if(response.getStatus().getStatusCode() == 200){
                    callback.onData(response.getResult(), true);
                }
                else{
                    callback.onData(null, false);
                }
            }

            @Override
            public final void failed(Throwable exception){
                callback.onData(null, false);
            }

            @Override
            public final void cancelled(){
                callback.onData(null, false);
            }
        });
    }

    public static void reportNotImplemented(final ObjectCallback callback){
        // Answers at once on the calling thread with the message and false.
        callback.onResult("Not implemented", false);
    }

    public static String httpDelete(String urlString){
        HttpURLConnection connection = null;
        try {
            // Create connection
            URL url = new URL(urlString);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("DELETE");
            connection.setUseCaches(false);
            connection.setDoOutput(true);

            // Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuilder response = new StringBuilder();
            String line;

            // Each line is followed by a carriage return, so lines a and b come back as a, CR, b,
            // CR.
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }

            rd.close();
            return response.toString();
        }
        catch (Exception e) {
            e.printStackTrace();

            return null;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
