/*
 * Static helpers that each send one blocking HTTP or HTTPS request and hand back the response body
 * as a single String, or null when anything along the way throws. The String-returning methods
 * share one path: build a URL, open the connection, set direction flags, timeouts and headers
 * before connect(), write a body if the variant has one, then read the reply line by line into a
 * StringBuilder and disconnect. Variants differ only in verb, body type (form text, JSON text or
 * raw bytes), token header name ("token-session" or "X-User-Token") and whether the link must be
 * HTTPS with a TLS socket factory. infuraJsonRPC instead uses the Apache HttpClient to post a
 * JSON-RPC 2.0 envelope and returns a parsed JSONObject. No fields exist; setDefaultUseCaches
 * changes a process-wide default, so that setting is state the helpers share.
 */
package com.util.classes;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state; every method opens its own connection and blocks until the reply is read or a
 * timeout fires. On Android a call from the main thread throws NetworkOnMainThreadException, which
 * the catch blocks swallow, so such calls simply return null.
 */
public class Http {

    /**
     * There are no fields, so an instance offers nothing beyond the static calls.
     */
    public Http(){}

    /**
     * Plain GET with caching off. Any failure returns null, including a malformed link, a timeout,
     * or an HTTP status of 400 or more, because getInputStream throws for those statuses.
     */
    public static String get(String urlLink) {

        // try http connection and get string result
        HttpURLConnection connection = null;
        try {
            // The link is logged before any network work, so it shows up in the log even when the
            // request later fails.
            Log.e("::_Http", "get request link " + urlLink);
            URL url = new URL(urlLink);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(false);
            // Values are milliseconds: 15 s to open the socket and 30 s of silence allowed while
            // reading.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);

            // setDefaultUseCaches sets the default for connections created later, not just this
            // one; the other helpers set it to true, so that default depends on which helper ran
            // last, while this connection's own flag is set explicitly on the next line.
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");

            // Request properties and flags must be set before this call; setting them afterwards
            // throws IllegalStateException, which would end in a null result.
            connection.connect();

            // For a status of 400 or more this throws an IOException, so error bodies are never
            // read and the caller only gets null.
            InputStream inputStream = connection.getInputStream();
            // No charset is given, so bytes are decoded with the platform default.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            // readLine strips line terminators, so a reply of "a\nb" comes back as "ab"; JSON
            // still parses, but text layout is lost.
            while ((temp = bufferedReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            // Closing the reader also closes the underlying response stream before the connection
            // is released.
            bufferedReader.close();

            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("::_Error", "http get exception " + ex.toString() + " "
                    + ex.getMessage() + " "
                    + ex.getCause());
            // connection is still null when the URL constructor or openConnection threw, hence the
            // check.
            if (connection != null) connection.disconnect();
        }

        // null is the only failure signal; an empty reply body gives "" instead, so callers can
        // tell the two apart.
        return null;
    }

    // method to get secured ssl tls connection result
    public static String getSSL(String urlLink) {

        HttpsURLConnection connection = null;
        try {
            URL url = new URL(urlLink);

            // TLS must be an SSLSocketFactory since it is passed to setSSLSocketFactory; if its
            // constructor throws, connection is still null and nothing needs disconnecting.
            TLS tls = new TLS();
            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);

            // Unlike get(), caching stays on, so a cached reply may be returned for the same link.
            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");

            // The factory has to be in place before connect(), because the TLS handshake happens
            // during connect.
            connection.setSSLSocketFactory(tls);

            connection.connect();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = bufferedReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            bufferedReader.close();

            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("::_Http", "getSSL exception " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }


    // method to get ssl tls connection but with UUID on hitter side
    public static String getSSL(String linkSrc, String UUID) {
        // try http connection and get string result

        HttpsURLConnection connection = null;
        // Same flow as the one-argument getSSL; only the extra header differs.
        try {
            URL url = new URL(linkSrc);
            TLS tls = new TLS();
            connection = (HttpsURLConnection) url.openConnection();

            // The token travels in a header named "token-session", whereas postJSON with a token
            // and the request variants use "X-User-Token", so the name must match what the target
            // endpoint reads.
            connection.setRequestProperty("token-session", UUID);

            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);

            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");

            connection.setSSLSocketFactory(tls);

            connection.connect();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = bufferedReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            bufferedReader.close();

            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("::_Http", "getSSL exception " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }

    // backup method to get post http connection result
    // with string param as JSON object
    public static String post(String requestLink, JSONObject jsonObject) {
        // try http connection and get string result

        HttpURLConnection connection = null;
        // Unlike the getSSL variants, this accepts both http and https links because the cast is
        // to HttpURLConnection.
        try {
            URL url = new URL(requestLink);
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");

            // Declares that JSON or plain text replies are accepted; the reply is read as text
            // either way.
            connection.setRequestProperty("Accept", "application/json, text/plain, */*");
            connection.setRequestProperty("content-type", "application/json;charset=UTF-8");

            connection.setConnectTimeout(15000);
            // The 45 s read timeout is longer than the 15 s used by the other POST helpers.
            connection.setReadTimeout(45000);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);

            // The body can only be written after connect(); getOutputStream would throw if
            // doOutput were false.
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();

            OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream);
            // A null jsonObject throws NullPointerException here, after the socket is open; the
            // catch disconnects and returns null.
            streamWriter.write(jsonObject.toString());
            streamWriter.flush();
            // Closing the writer closes the request stream, finishing the body before the reply is
            // requested.
            streamWriter.close();

            // Statuses of 400 or more throw here, so the method returns null rather than the
            // server's error text.
            InputStream inputStream = connection.getInputStream();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder stringBuilder = new StringBuilder();
            String temp;

            while ((temp = bufferedReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            bufferedReader.close();

            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("::_Https", "post exception " + ex.getMessage());
            if (connection != null) connection.disconnect();
        }

        return null;
    }


    // backup method to get post http connection result
    public static String post(String requestLink, String parrams) {
        // try http connection and get string result

        HttpURLConnection connection = null;

        // Same flow as post(String, JSONObject) but with a form-encoded body and a 15 s read
        // timeout.
        try {
            URL url = new URL(requestLink);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The body is written as given, so the caller must encode it already, for example
            // "a=1&b=x%20y"; nothing here escapes spaces or ampersands.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");

            connection.connect();

            OutputStreamWriter streamWriter = new OutputStreamWriter(connection.getOutputStream());
            // A null parrams throws NullPointerException from write, which the catch turns into
            // null.
            streamWriter.write(parrams);

            streamWriter.flush();
            streamWriter.close();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = bufferedReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            bufferedReader.close();

            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("", "::_ Http exception p2: " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }

        /**
         * POSTs a caller-built JSON string with only a content-type header and no Accept header;
         * the text is sent unchanged and never validated, so malformed JSON only fails on the
         * server side.
         */
        public static String postJSON(String requestLink, String obj) {
            // try http connection and get string result

            HttpURLConnection connection = null;

            // Works for http and https alike because the connection is kept as HttpURLConnection.
            try {
                // create url object
                URL url = new URL(requestLink);
                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);

                // fill requested properties parameters
                connection.setRequestProperty("content-type", "application/json");

                connection.setDefaultUseCaches(true);
                connection.setUseCaches(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");

                connection.connect();

                // get connection output data flow
                OutputStreamWriter streamWriter = new OutputStreamWriter(connection.getOutputStream());
                // Writer output uses the platform default charset even though the header names no
                // charset.
                streamWriter.write(obj);

                streamWriter.flush();
                streamWriter.close();

                // retrieve response from connection http
                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String temp;
                while ((temp = bufferedReader.readLine()) != null) {

                    stringBuilder.append(temp);
                }

                bufferedReader.close();

                connection.disconnect();

                return stringBuilder.toString();
            } catch (Exception ex) {
                Log.e("", "::_ Http exception p2: " + ex.toString());
                if (connection != null) connection.disconnect();
            }

            return null;
        }


        // method to get post http connection
        // but with need of UUID token key from server
        public static String postJSON(String linkSrc, String jsonObjStr, String UUID) {

            // Same as the two-argument postJSON plus a token header; a failure returns null just
            // as there.
            HttpURLConnection connection = null;
            try {
                URL url = new URL(linkSrc);
                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);

                // The token header must be set before connect(); the endpoint is expected to read
                // "X-User-Token".
                connection.setRequestProperty("X-User-Token", UUID);
                connection.setRequestProperty("content-type", "application/json");

                connection.setDefaultUseCaches(true);
                connection.setUseCaches(true);

                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);

                connection.setRequestMethod("POST");
                connection.connect();

                OutputStreamWriter streamWriter = new OutputStreamWriter(connection.getOutputStream());
                streamWriter.write(jsonObjStr);
                streamWriter.flush();

                streamWriter.close();

                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String temp;
                while ((temp = bufferedReader.readLine()) != null) {

                    stringBuilder.append(temp);
                }

                bufferedReader.close();

                connection.disconnect();

                return stringBuilder.toString();
            } catch (Exception ex) {
                Log.e("::_Http", "postSessionObj exception " + ex.toString());
                if (connection != null) connection.disconnect();
            }

            return null;
        }

    // method to get post http with string content object
    public static String postJsonS(String linkSrc, String jsonObjStr, String UUID) {
        // Identical flow to the three-argument postJSON, except the token goes in "token-session",
        // the name getSSL with a token uses.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(linkSrc);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Header names are case-insensitive in HTTP, but the exact name still has to match
            // what the server checks.
            connection.setRequestProperty("token-session", UUID);
            connection.setRequestProperty("content-type", "application/json");

            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);

            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            connection.setRequestMethod("POST");
            connection.connect();

            // send parameters object to end-points
            OutputStreamWriter streamWriter = new OutputStreamWriter(connection.getOutputStream());
            // jsonObjStr is sent as-is; a null value fails at write and yields null.
            streamWriter.write(jsonObjStr);
            streamWriter.flush();

            streamWriter.close();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = bufferedReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            bufferedReader.close();
            connection.disconnect();

            // return result output
            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("::_Http", "postSessionObj exception " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }

    // method to get http request connection non chache
    public static String requestNonCache(String method, String linkSrc, int connTimeout, int readTimeout) {

        // Sends the given verb with no body and caching off; an invalid verb such as "FOO" throws
        // ProtocolException from setRequestMethod and the method returns null.
        HttpsURLConnection connection = null;

        try {

            // The TLS factory is built before the URL, so a failure here leaves connection null
            // and skips disconnect.
            TLS tls = new TLS();
            URL url = new URL(linkSrc);

            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(false);
            // Timeouts are in milliseconds; 0 means wait forever and a negative value throws
            // IllegalArgumentException, which ends in null.
            connection.setConnectTimeout(connTimeout);

            // Turning caching off here also changes the default later connections start with.
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);

            connection.setReadTimeout(readTimeout);
            // doOutput is false, so even with "POST" no request body is ever sent.
            connection.setRequestMethod(method);

            connection.setSSLSocketFactory(tls);
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader iStreamReader = new InputStreamReader(inputStream);

            BufferedReader buffReader = new BufferedReader(iStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;

            while ((temp = buffReader.readLine()) != null) {
                stringBuilder.append(temp);
            }

            buffReader.close();
            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("", "Http exception p2: " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }


    // method to get http default request connection 0
    public static String request(String method, String linkSrc, int connTimeout, int readTimeout) {

        // Same as requestNonCache except caching is enabled, so a repeated GET may be served from
        // cache.
        HttpsURLConnection connection = null;

        try {
            TLS tls = new TLS();
            URL url = new URL(linkSrc);

            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(connTimeout);

            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);

            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);

            // Set before connect so the handshake uses this factory.
            connection.setSSLSocketFactory(tls);

            connection.connect();
            InputStream inputStream = connection.getInputStream();

            InputStreamReader iStreamReader = new InputStreamReader(inputStream);
            BufferedReader buffReader = new BufferedReader(iStreamReader);

            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = buffReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            buffReader.close();
            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("::_Http", "request exception p1 " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }


    // method to get http default request connection 1
    // get with UUID token URL on http ssl tls
    public static String request(String method, String linkSrc,
                                 int connTimeout, int readTimeout, String UUID) {

        // Same as the four-argument request plus an "X-User-Token" header; the link must be HTTPS
        // because of the cast.
        HttpsURLConnection connection = null;

        try {
            TLS tls = new TLS();
            URL url = new URL(linkSrc);

            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(false);

            connection.setRequestProperty("X-User-Token", UUID);
            // A JSON content-type is declared although doOutput is false and no body is written.
            connection.setRequestProperty("content-type", "application/json");

            connection.setConnectTimeout(connTimeout);
            connection.setDefaultUseCaches(true);

            connection.setUseCaches(true);
            connection.setReadTimeout(readTimeout);

            connection.setRequestMethod(method);

            connection.setSSLSocketFactory(tls);
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader iStreamReader = new InputStreamReader(inputStream);

            BufferedReader buffReader = new BufferedReader(iStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = buffReader.readLine()) != null) {
                stringBuilder.append(temp);
            }

            buffReader.close();
            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("::_Http", "request exception p2 " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }

    // method to get http default request connection 2
    public static String request(String method, String linkSrc,
                                 int connTimeout, int readTimeout,
                                 boolean doInputPara, boolean doOutputPara,
                                 String sendRequestPara) {
        // Sends a string body over a plain HttpURLConnection with no custom socket factory. In
        // practice both flags must be true: getOutputStream throws ProtocolException when
        // doOutputPara is false and getInputStream does the same when doInputPara is false, and
        // either case returns null.
        HttpURLConnection connection = null;

        try {
            URL url = new URL(linkSrc);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(doInputPara);
            connection.setDoOutput(doOutputPara);

            // The body is always labelled JSON regardless of what sendRequestPara holds.
            connection.setRequestProperty("content-type", "application/json");

            connection.setConnectTimeout(connTimeout);
            connection.setDefaultUseCaches(true);

            connection.setUseCaches(true);
            connection.setReadTimeout(readTimeout);

            connection.setRequestMethod(method);
            // connect() runs before the output stream is opened, so all headers are already fixed
            // at this point.
            connection.connect();

            // send parameters object to end-points
            OutputStreamWriter opStreamWriter = new OutputStreamWriter(connection.getOutputStream());

            // A null sendRequestPara throws NullPointerException here, and the catch turns that
            // into null.
            opStreamWriter.write(sendRequestPara);
            opStreamWriter.flush();
            opStreamWriter.close();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader iStreamReader = new InputStreamReader(inputStream);

            BufferedReader buffReader = new BufferedReader(iStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = buffReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            buffReader.close();
            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("::_", "::_ Http request exception " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }


    // method to get http default request connection 3
    public static String requestWithToken(String method, String linkSrc,
                                          int connTimeout, int readTimeout,
                                          boolean doInputPara, boolean doOutputPara,
                                          String sendRequestPara, String UUID) {
        // Same as the seven-argument request plus an "X-User-Token" header; flag rules and null
        // handling match it.
        HttpURLConnection connection = null;

        try {
            URL url = new URL(linkSrc);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(doInputPara);
            connection.setDoOutput(doOutputPara);

            // Must precede connect(); afterwards setRequestProperty throws IllegalStateException.
            connection.setRequestProperty("X-User-Token", UUID);
            connection.setRequestProperty("content-type", "application/json");

            connection.setConnectTimeout(connTimeout);
            connection.setDefaultUseCaches(true);

            connection.setUseCaches(true);
            connection.setReadTimeout(readTimeout);

            connection.setRequestMethod(method);
            connection.connect();

            // send parameters object to end-points
            OutputStreamWriter opStreamWriter = new OutputStreamWriter(connection.getOutputStream());

            // The string is encoded with the platform default charset by OutputStreamWriter.
            opStreamWriter.write(sendRequestPara);
            opStreamWriter.flush();
            opStreamWriter.close();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader iStreamReader = new InputStreamReader(inputStream);

            BufferedReader buffReader = new BufferedReader(iStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = buffReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            buffReader.close();
            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("::_Http", "requestWithToken exception " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }


    // method to get http default request connection 4
    public static String request(String method, String linkSrc, int connTimeout, int readTimeout,
                                 boolean doInputPara, boolean doOutputPara,
                                 byte[] sendRequestBytes, String UUID) {

        // Uploads raw bytes with a token header; as in the string-body variants, doOutputPara and
        // doInputPara must both be true or the stream getters throw and the result is null.
        HttpURLConnection connection = null;

        try {
            URL url = new URL(linkSrc);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(doInputPara);
            connection.setDoOutput(doOutputPara);

            // set request header parameters
            connection.setRequestProperty("X-User-Token", UUID);
            // The content-type is fixed to image/png whatever the bytes contain.
            connection.setRequestProperty("content-type", "image/png");

            connection.setConnectTimeout(connTimeout);

            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);

            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);

            connection.connect();

            // DataOutputStream writes the array byte for byte with no charset conversion, unlike
            // the Writer-based variants.
            DataOutputStream dat = new DataOutputStream(connection.getOutputStream());

            // A null array throws NullPointerException, caught below, returning null.
            dat.write(sendRequestBytes);
            dat.flush();

            dat.close();

            InputStream inputStream = connection.getInputStream();
            // The reply is decoded as text with the platform charset even though the upload was
            // binary.
            InputStreamReader iStreamReader = new InputStreamReader(inputStream);

            BufferedReader buffReader = new BufferedReader(iStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = buffReader.readLine()) != null) {

                stringBuilder.append(temp);
            }

            // release resource
            buffReader.close();
            connection.disconnect();

            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.e("", "::_ Http exception p2: " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }

    // JSON-RPC 2.0 call with a single parameter
    public static JSONObject infuraJsonRPC(String url, String methodString, String doSendParam) {
        // create json object as result
        JSONObject result = new JSONObject();

        // first step,. bulding http client object
        HttpClient client = new DefaultHttpClient();
        // params is the client's own parameter object, so the timeouts set on it below apply to
        // the execute call on this same client.
        HttpParams params = client.getParams();

        HttpPost httpPost = new HttpPost(url);

        try {

            // The single argument is wrapped in an array; with method "m" and param "p" the body
            // is {"jsonrpc":"2.0","method":"m","params":["p"],"id":1}, though JSONObject does not
            // promise key order.
            JSONArray param = new JSONArray();
            param.put(doSendParam);

            JSONObject send = new JSONObject();
            send.put("jsonrpc", "2.0");
            send.put("method", methodString);

            send.put("params", param);
            // The id is fixed at 1 because each call uses a fresh client and sends exactly one
            // request.
            send.put("id", 1);

            // 90000 ms gives 90 s both to connect and for socket reads, far longer than the
            // URLConnection helpers.
            HttpConnectionParams.setConnectionTimeout(params, 90000);
            HttpConnectionParams.setSoTimeout(params, 90000);

            // fill http body content / header
            httpPost.addHeader("content-type", "application/json");
            httpPost.setEntity(new StringEntity(send.toString()));

            // execute returns the response whatever its status, so unlike the URLConnection
            // helpers an error reply with a JSON body is still parsed.
            HttpEntity entity = client.execute(httpPost).getEntity();

            // This path returns null, while every exception path returns the empty JSONObject made
            // at the start; the finally block still shuts the client down.
            if (entity == null) return null;
            InputStream inputStream = entity.getContent();

            if (inputStream != null) {
                // Text from Strings.toString that is not a JSON object throws JSONException,
                // caught below, so the caller receives the empty object.
                String jsonText = Strings.toString(inputStream);
                result = new JSONObject(jsonText);

                inputStream.close();
            }
        } catch (Exception ex) {
            Log.e("", "::_ JsonRPC exception p5 " + ex.toString());
        } finally {
            // Shutting down the connection manager releases the connection on every exit,
            // including the early null return.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Sends a bodyless request with an "X-User-Token" header and the default socket factory,
     * caching on. Any exception returns null directly from the catch, with the same result as the
     * other helpers' trailing return.
     */
    public static String standardRequest(String method, String linkSrc,
                                          int connTimeout, int readTimeout,
                                          String UUID) {

        HttpURLConnection connection = null;

        try // to build connection getter string object
        {
            // The cast is to HttpURLConnection, so both http and https links work here. There is
            // no content-type.
            URL url = new URL(linkSrc);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(false);

            connection.setConnectTimeout(connTimeout);

            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);

            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);

            // require UUID token session string
            connection.setRequestProperty("X-User-Token", UUID);
            // The token header is set just before this call, which is the last point where headers
            // can still change.
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader iStreamReader = new InputStreamReader(inputStream);

            BufferedReader buffReader = new BufferedReader(iStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = buffReader.readLine()) != null)
            {
                stringBuilder.append(temp);
            }

            buffReader.close();
            connection.disconnect();

            return stringBuilder.toString();
        }
        catch (Exception ex)
        {
            Log.e("", "::_ Http exception p2: " + ex.toString());
            if (connection != null) connection.disconnect();
            return null;
        }
    }

    // request with the given method, sending a JSON string as body
    public static String totleRequest(String method, String linkSrc,
                                       int connectTimeout, int readTimeout,
                                       String jsonString) {

        // Sends any verb with a JSON body and the same Accept and content-type headers as
        // post(String, JSONObject), but with caller-supplied timeouts in milliseconds.
        HttpURLConnection connection = null;

        try
        {
            URL url = new URL(linkSrc);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            // Output is always enabled because the body is written unconditionally below.
            connection.setDoOutput(true);

            connection.setRequestProperty("Accept", "application/json, text/plain, */*");
            connection.setRequestProperty("content-type", "application/json;charset=UTF-8");

            connection.setConnectTimeout(connectTimeout);

            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);

            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);

            connection.connect();

            OutputStreamWriter opStreamWriter
                    = new OutputStreamWriter(connection.getOutputStream());

            // A null jsonString fails here and the method returns null.
            opStreamWriter.write(jsonString);
            opStreamWriter.flush();
            opStreamWriter.close();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader iStreamReader = new InputStreamReader(inputStream);

            BufferedReader buffReader = new BufferedReader(iStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while ((temp = buffReader.readLine()) != null)
            {
                stringBuilder.append(temp);
            }

            buffReader.close();
            connection.disconnect();

            return stringBuilder.toString();
        }
        catch (Exception ex)
        {
            Log.e("", "::_ Http exception p2: " + ex.toString());
            if (connection != null) connection.disconnect();
        }

        return null;
    }


    // request post http connection with JSON objects
    public static String requestPostHttpJSON(String urlString, JSONObject jsonParam)
    {
        // POSTs a JSONObject as raw bytes with fixed 15 s timeouts and never touches the caching
        // setting, so the shared default from the last helper applies.
        HttpURLConnection conn = null;

        try // to parse request content
        {
            URL url = new URL(urlString);
            conn = (HttpURLConnection ) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            // specific request header option
            conn.setRequestMethod("POST");
            // Asks for JSON only, narrower than the Accept header post(String, JSONObject) sends.
            conn.setRequestProperty("Accept", "application/json");

            conn.setRequestProperty("Content-Type", "application/json");

            conn.connect();

            OutputStream opStream = conn.getOutputStream();
            BufferedOutputStream buffStream = new BufferedOutputStream(opStream);

            // getBytes() uses the platform default charset; the JSONObject's compact text is
            // buffered and sent when the stream is flushed.
            buffStream.write(jsonParam.toString().getBytes());
            buffStream.flush();

            // Closing the buffered stream closes the connection's output stream, ending the body
            // before the reply is read.
            buffStream.close();

            InputStream inputStream = conn.getInputStream();
            InputStreamReader iStreamReader = new InputStreamReader(inputStream);

            BufferedReader buffReader = new BufferedReader(iStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String temp;
            while((temp = buffReader.readLine()) != null)
            {
                stringBuilder.append(temp);
            }

            buffReader.close();
            conn.disconnect();

            return stringBuilder.toString();
        }
        catch (Exception ex)
        {
            // Unlike the other helpers, nothing is logged here, so a failure shows only as the
            // null return.
            if (conn != null) conn.disconnect();
            return null;
        }
    }
}
