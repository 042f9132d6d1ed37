/*
 * Sends HTTPS requests and returns the whole response body as one String, or null when anything
 * throws. Each get and post overload runs the same sequence: open the connection and cast it, set
 * headers, timeouts and method, connect, write a body if there is one, then read lines until end
 * of stream and disconnect. The overloads differ in request method, headers, body type, read
 * timeout and whether the TLS socket factory is installed. jsonrpc instead uses the Apache
 * DefaultHttpClient to POST a JSON-RPC 2.0 envelope and parses the reply into a JSONObject. No
 * state is kept between calls.
 */
package com.util.classes;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Https {

    /**
     * Line breaks are dropped from the result, because readLine strips terminators and the loop
     * appends lines with no separator, so a body of "a\nb" comes back as "ab". A URL that is not
     * https makes the cast to HttpsURLConnection throw ClassCastException, which is caught, so the
     * caller gets null.
     */
    public static String get(String url) { // regular GET https

        // Declared outside the try so the catch block can still disconnect it.
        HttpsURLConnection connector = null;

        try {

            URL link= new URL(url);

            // TLS is passed to setSSLSocketFactory below, so it must be an SSLSocketFactory; it
            // replaces the connection's default factory for this request only.
            TLS SSL= new TLS(); // ssl

            connector = (HttpsURLConnection) link.openConnection();

            connector.setDoInput(true);
            connector.setDoOutput(false);
            connector.setConnectTimeout(15000);  //15 secs
            connector.setReadTimeout(30000);    // 30 secs
            connector.setDefaultUseCaches(true);
            connector.setUseCaches(true);
            // Every setter has to run before connect(); changing request settings on a connected
            // connection throws.
            connector.setRequestMethod("GET");

            connector.setSSLSocketFactory(SSL);
            connector.connect();

            // getInputStream throws IOException for status codes of 400 and above, so an error
            // body is never read and the call ends in the catch with null.
            InputStream in= connector.getInputStream();
            InputStreamReader input= new InputStreamReader(in);
            BufferedReader buffer= new BufferedReader(input);

            StringBuilder result= new StringBuilder();

            String line;

            while((line = buffer.readLine()) != null) {

                result.append(line);
            }

            // Closing the reader also closes the connection's input stream. Neither this nor
            // disconnect runs if reading throws, which is why the catch disconnects as well.
            buffer.close();

            connector.disconnect();
            return result.toString();

        } catch (Exception exception) { Log.e("::_Http", "getSSL exception " + exception.toString());
            // connector is still null if the URL failed to parse or openConnection threw, hence
            // the check.
            if (connector != null) { connector.disconnect(); }
        }
        return null;
    }

    /**
     * Same flow as get(url), with sessionObj sent unchanged as the X-User-Token header.
     */
    public static String get(String url, String sessionObj) { // regular GET https

        HttpsURLConnection connector = null;

        try {

            TLS SSL= new TLS(); // ssl

            URL link= new URL(url);

            connector= (HttpsURLConnection) link.openConnection();

            connector.setDoInput(true);
            connector.setDoOutput(false);
            connector.setRequestProperty("X-User-Token", sessionObj);
            connector.setRequestProperty("content-type", "application/json");
            connector.setConnectTimeout(15000);  //15 secs
            connector.setReadTimeout(30000);    // 30 secs
            connector.setDefaultUseCaches(true);
            connector.setUseCaches(true);
            connector.setRequestMethod("GET");

            connector.setSSLSocketFactory(SSL);
            connector.connect();

            InputStream in= connector.getInputStream();
            InputStreamReader input= new InputStreamReader(in);
            BufferedReader buffer= new BufferedReader(input);

            StringBuilder result= new StringBuilder();

            String line;

            while((line = buffer.readLine()) != null) {

                result.append(line);
            }

            buffer.close();

            connector.disconnect();

            return result.toString();

        } catch (Exception exception) { Log.e("::_Https", "request exception p1 " + exception.toString());
            if (connector != null) { connector.disconnect(); }
        }

        return null;
    }

    /**
     * A POST with no body: doOutput stays false, so nothing is written and only the response is
     * read. This overload keeps the connection's default socket factory and has a 45 s read
     * timeout.
     */
    public static String post(String stringURL) { // POST with no body, no postData

        HttpsURLConnection connector = null;

        try {

            URL url = new URL(stringURL);

            connector = (HttpsURLConnection) url.openConnection();
            connector.setRequestMethod("POST");
            connector.setRequestProperty("Accept", "application/json, text/plain, */*");
            connector.setRequestProperty("content-type", "application/json;charset=UTF-8");

            connector.setConnectTimeout(15000);  //15 secs
            connector.setReadTimeout(45000); // 45 secs
            connector.setDoInput(true);
            connector.setDoOutput(false);
            connector.setDefaultUseCaches(true);
            connector.setUseCaches(true);

            connector.connect();


            InputStream in= connector.getInputStream();
            InputStreamReader input= new InputStreamReader(in);
            BufferedReader buffer= new BufferedReader(input);

            StringBuilder result= new StringBuilder();

            String line;

            while((line = buffer.readLine()) != null) {

                result.append(line);
            }

            buffer.close();

            connector.disconnect();

            return result.toString();

        } catch (Exception exception) { Log.e("::_Https", "post exception " + exception.getMessage());
            if (connector != null) { connector.disconnect(); }
        }

        return null;

    }

    /**
     * Writes postData as the request body, then reads the reply. The 15 s read timeout is shorter
     * than in the other POST overloads.
     */
    public static String post(String stringURL, String postData) { // POST

        HttpsURLConnection connector = null;

        try {

            URL url = new URL(stringURL);

            connector = (HttpsURLConnection) url.openConnection();

            connector.setDoInput(true);
            // Must be true before connect() for getOutputStream to be allowed afterwards.
            connector.setDoOutput(true);
            connector.setRequestProperty("content-type", "application/json");
            connector.setDefaultUseCaches(true);
            connector.setUseCaches(true);
            connector.setConnectTimeout(15000);  //15 secs
            connector.setReadTimeout(15000);    // 15 secs
            connector.setRequestMethod("POST");

            connector.connect();


            // No charset is given, so postData is encoded with the platform default charset.
            OutputStreamWriter write = new OutputStreamWriter(connector.getOutputStream());
            write.write(postData);

            write.flush();
            // The writer is closed before getInputStream so the whole body is flushed before the
            // response is requested.
            write.close();


            InputStream in= connector.getInputStream();
            InputStreamReader input= new InputStreamReader(in);
            BufferedReader buffer= new BufferedReader(input);

            StringBuilder result= new StringBuilder();

            String line;

            while((line = buffer.readLine()) != null) {

                result.append(line);
            }

            buffer.close();

            connector.disconnect();

            return result.toString();

        } catch (Exception exception) { Log.e("::_Https", "post(string, string)" + exception.getMessage());
            if (connector != null) { connector.disconnect(); }
        }

        return null;

    }


    /**
     * The body is postData.toString(), so a null postData throws NullPointerException inside the
     * try and the method returns null.
     */
    public static String post(String stringURL, JSONObject postData) { // POST

        HttpsURLConnection connector = null;

        try {

            URL url = new URL(stringURL);

            connector = (HttpsURLConnection) url.openConnection();
            connector.setRequestMethod("POST");
            connector.setRequestProperty("Accept", "application/json, text/plain, */*");
            connector.setRequestProperty("content-type", "application/json;charset=UTF-8");

            connector.setConnectTimeout(15000);  //15 secs
            connector.setReadTimeout(45000); // 45 secs
            connector.setDoInput(true);
            connector.setDoOutput(true);
            connector.setDefaultUseCaches(true);
            connector.setUseCaches(true);

            connector.connect();


            OutputStreamWriter write = new OutputStreamWriter(connector.getOutputStream());
            write.write(postData.toString());
            write.flush();
            write.close();


            InputStream in= connector.getInputStream();
            InputStreamReader input= new InputStreamReader(in);
            BufferedReader buffer= new BufferedReader(input);

            StringBuilder result= new StringBuilder();

            String line;

            while((line = buffer.readLine()) != null) {

                result.append(line);
            }

            buffer.close();

            connector.disconnect();

            return result.toString();

        } catch (Exception exception) { Log.e("::_Https", "post exception " + exception.getMessage());
            if (connector != null) { connector.disconnect(); }
        }

        return null;

    }

    /**
     * Like post(String), but also sends sessionObj as X-User-Token. The full URL is logged at
     * error level on every call.
     */
    public static String postSession(String stringURL, String sessionObj) { // POST with X-User-Token, no body

        HttpsURLConnection connector = null;

        try {

            URL url= new URL(stringURL);
            Log.e("::_postSession", "url " + url.toString());

            connector= (HttpsURLConnection) url.openConnection();

            connector.setRequestMethod("POST");
            connector.setRequestProperty("X-User-Token", sessionObj);
            connector.setRequestProperty("Accept", "application/json, text/plain, */*");
            connector.setRequestProperty("content-type", "application/json;charset=UTF-8");

            connector.setConnectTimeout(15000);  //15 secs
            connector.setReadTimeout(45000); // 45 secs
            connector.setDoInput(true);
            connector.setDoOutput(false);
            connector.setDefaultUseCaches(true);
            connector.setUseCaches(true);

            connector.connect();


            InputStream in= connector.getInputStream();
            InputStreamReader input= new InputStreamReader(in);
            BufferedReader buffer= new BufferedReader(input);

            StringBuilder result= new StringBuilder();

            String line;

            while((line = buffer.readLine()) != null) {

                result.append(line);
            }

            buffer.close();

            connector.disconnect();

            return result.toString();

        } catch (Exception exception) { Log.e("::_Https", "post exception " + exception.getMessage());
            if (connector != null) { connector.disconnect(); }
        }

        return null;

    }

    /**
     * Combines the token header of postSession with the JSON body of post(String, JSONObject).
     */
    public static String post(String stringURL, JSONObject postData, String sessionObj) { // POST with X-User-Token

        HttpsURLConnection connector = null;

        try {

            URL url = new URL(stringURL);

            connector = (HttpsURLConnection) url.openConnection();
            connector.setRequestMethod("POST");
            connector.setRequestProperty("X-User-Token", sessionObj);
            connector.setRequestProperty("Accept", "application/json, text/plain, */*");
            connector.setRequestProperty("content-type", "application/json;charset=UTF-8");

            connector.setConnectTimeout(15000);  //15 secs
            connector.setReadTimeout(45000); // 45 secs
            connector.setDoInput(true);
            connector.setDoOutput(true);
            connector.setDefaultUseCaches(true);
            connector.setUseCaches(true);

            connector.connect();


            OutputStreamWriter write= new OutputStreamWriter(connector.getOutputStream());
            write.write(postData.toString());
            write.flush();
            write.close();


            InputStream in= connector.getInputStream();
            InputStreamReader input= new InputStreamReader(in);
            BufferedReader buffer= new BufferedReader(input);

            StringBuilder result= new StringBuilder();

            String line;

            while((line = buffer.readLine()) != null) {

                result.append(line);
            }

            buffer.close();

            connector.disconnect();

            return result.toString();

        } catch (Exception exception) { Log.e("::_Https", "post exception " + exception.getMessage());
            if (connector != null) { connector.disconnect(); }
        }

        return null;

    }

    /**
     * Has three outcomes: the parsed reply; null when the response has no entity; or an empty
     * JSONObject when anything throws or the content stream is null. Callers must handle all
     * three.
     */
    public static JSONObject jsonrpc(String remoteURL,  String remoteMethod,  String remoteParams) { // POST. JSON-RPC 2.0, JSON response

        JSONObject result= new JSONObject();

        // A new client is made per call, and the finally block shuts down its connection manager,
        // so it is never reused.
        HttpClient httpClient= new DefaultHttpClient();
        HttpParams httpParams= httpClient.getParams();
        HttpPost httpPost= new HttpPost(remoteURL);

        try {

            JSONArray paramArray= new JSONArray();
            // remoteParams is added as one string element and is not parsed: passing "abc" yields
            // "params":["abc"], and passing JSON text yields that text as a quoted string.
            paramArray.put(remoteParams);


            // The envelope is {"id":1,"jsonrpc":"2.0","method":remoteMethod,"params":[...]}, and
            // id is 1 on every call.
            JSONObject resultObj= new JSONObject();
            resultObj.put("id", 1);
            resultObj.put("jsonrpc", "2.0");
            resultObj.put("method", remoteMethod);
            resultObj.put("params", paramArray);

            Log.e("::_Https", "jsonrpc obj " + resultObj.toString(2));

            // Connect and socket read timeouts are both 90 s. They are set on the client's params
            // before execute, where they take effect.
            HttpConnectionParams.setConnectionTimeout(httpParams, 90000);
            HttpConnectionParams.setSoTimeout(httpParams, 90000);

            httpPost.addHeader("content-type", "application/json");


            // The entity is encoded explicitly as UTF-8.
            StringEntity entity= new StringEntity(resultObj.toString(), "UTF-8");
            httpPost.setEntity(entity);

            HttpResponse response= httpClient.execute(httpPost);
            Log.e("::_Https", "jsonrpc httpResponse " + response);

            HttpEntity responseEntity= response.getEntity();
            Log.e("::_Https", "jsonrpc httpEntity " + responseEntity);

            // Returning here still runs the finally block, so the client is shut down on this path
            // too.
            if(responseEntity == null) { return null; }

            InputStream in= responseEntity.getContent();

            if (in != null) {

                // The text from Strings.toString must be a JSON object. An array or plain text
                // makes the constructor throw, and the method returns the empty object created at
                // the top.
                String inputString= Strings.toString(in);
                result= new JSONObject(inputString);

                in.close();
            }


        } catch(Exception exception) {

            Log.e("::_Https", "jsonrpc catch " + exception.getMessage());
        } finally {

            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

}
