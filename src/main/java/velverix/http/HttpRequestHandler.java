/*
 * Sends HTTP GET and POST requests and returns the response body as a string or, in openStream, as
 * a raw stream. Three methods build a fresh Apache HttpClient per call over a connection manager
 * with plain and SslSocketFactory schemes, while postRequestWithHeaders uses HttpsURLConnection
 * with a TLSv1.2 context. Each method stores the status of any response it receives in the
 * statusCode field, which getResponseCode reads, so that value belongs to whichever call on this
 * instance got a response most recently. Failures inside a request are caught and leave null or an
 * empty string as the result, and every call writes a debug line through AppInfoUtils.
 */
package velverix.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import velverix.context.util.AppInfoUtils;

public class HttpRequestHandler {
    private static String TAG                  = "HttpRequestHandler";
    public static boolean debugMode            = false;

    /**
     * Written by each request once a response arrives and never reset, so after a call that fails
     * before that point it still holds the previous call's code, or 0 if no response has yet
     * arrived.
     */
    private int statusCode                     = 0;
    private int requestTimeout                 = 60000;
    /**
     * socketTimeout and connectTimeout are in milliseconds, 60 s each, and only the three
     * HttpClient-based methods apply them; postRequestWithHeaders keeps the connection's own
     * defaults.
     */
    private int socketTimeout                  = 60000;
    private int connectTimeout                 = 60000;
    private Context context                       = null;

    public static void setDebugMode(boolean debugMode) {
        HttpRequestHandler.debugMode = debugMode;
    }

    public HttpRequestHandler(Context context) {
        this.context=context;

    }

    /**
     * Returns the code stored by the most recent request rather than a per-call value, so read it
     * right after the call whose status is wanted and before the instance is reused.
     */
    public int getResponseCode() {
        return statusCode;
    }

    /**
     * Returns the body stream only for a 200 response; any other status shuts the connection
     * manager down and returns null, and an exception also yields null. On success the manager is
     * left open because the returned stream reads through its connection, so the caller owns that
     * stream and should close it once read.
     */
    public InputStream openStream(String url) {
        InputStream inputStream = null;
        try {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new SslSocketFactory(), 443));
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);// Create an HttpClient with the ThreadSafeClientConnManager.// This connection manager must be used if more than one thread will// be using the HttpClient.
            HttpClient client = new DefaultHttpClient(cm, params);
            HttpGet getreq = new HttpGet(url);
            getreq.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, true);
            getreq.setHeader("Accept", "*/*");
            HttpResponse response = client.execute(getreq);
            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                inputStream = response.getEntity().getContent();
            } else {
                cm.shutdown();
            }
        } catch (Exception e) {
        }
        AppInfoUtils.logDebug("Appice streamRequest : "+url+" , StatusCode: "+statusCode);
        return inputStream;
    }

    /**
     * Posts postData as a UTF-8 body and returns the response text with line breaks folded as
     * described below. The body is read for any status, so an error page also comes back as the
     * result. The scheme comes from the URL itself, with http on port 80 and https on 443
     * registered.
     */
    public String postRequest(String url, String postData, String contentType, boolean isHttps) {
        BufferedReader reader   = null;
        StringBuffer  sb        = new StringBuffer("");
        String        line      = "";
        String        result    = "";
        ClientConnectionManager cm = null;


        try {
            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SslSocketFactory sslSocketFactory = new SslSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            cm = new ThreadSafeClientConnManager(params, schemeRegistry);// Create an HttpClient with the ThreadSafeClientConnManager.// This connection manager must be used if more than one thread will// be using the HttpClient.
            HttpClient client = new DefaultHttpClient(cm, params);

            HttpPost postreq = new HttpPost(url);
            ByteArrayEntity postEntity = new ByteArrayEntity(postData.getBytes("UTF8"));
            postreq.setEntity(postEntity);
            // A null or empty contentType adds no explicit Content-Type header.
            if (contentType != null && contentType.length() > 0) {
                postreq.setHeader("Content-Type", contentType);
            }
            StringEntity entity = new StringEntity(postData, HTTP.UTF_8);
            postreq.setEntity(entity);
            // Sends the body at once instead of waiting for a 100 Continue reply.
            postreq.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            HttpResponse response = client.execute(postreq);
            statusCode = response.getStatusLine().getStatusCode();
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // Every line, the last one included, gets the platform separator appended, and the
            // "\n"s are then stripped, so "a\r\nb" comes back as "ab" on Android.
            String NL = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                sb.append(line + NL);
            }
            result = sb.toString();
            if (result.contains("\n")) {
                result = result.replaceAll("\n", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on success and on failure; shutting the manager down releases the connection
            // made for this call, since the client is never reused.
            if (cm != null) {
                cm.shutdown();
            }
        }
        AppInfoUtils.logDebug("Appice postRequest : "+url+" , PostData : "+postData);
        AppInfoUtils.logDebug("Appice postResponse : "+"StatusCode: "+statusCode+" , Res : "+result);
        return result;
    }

    /**
     * Posts over HttpsURLConnection, so the URL must use https: for an http URL the cast at
     * openConnection throws, the catch leaves the result as "" and statusCode keeps its old value.
     * Each header map entry is set as a request property before the body is written, because
     * properties can no longer be changed once the output stream is opened.
     */
    public String postRequestWithHeaders(String url, String postData, HashMap<String,String> headerParamsMap, boolean isHttps) {
        BufferedReader reader     = null;
        StringBuffer sb        = new StringBuffer("");
        String line            = "";
        String result          = "";
        HttpsURLConnection urlc          = null;

        try {

            URL uri = new URL(url);
            SSLContext ssl = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make init use the platform defaults, while the protocol
            // itself is fixed to TLSv1.2.
            ssl.init(null, null, new SecureRandom());
            urlc = (HttpsURLConnection) uri.openConnection();
            urlc.setSSLSocketFactory(ssl.getSocketFactory());
            urlc.setRequestMethod("POST");
            if (headerParamsMap != null && headerParamsMap.size() > 0 ) {
                Set<String> keys = headerParamsMap.keySet();
                if (keys != null && keys.size() > 0 ) {
                    for(String key : keys) {
                        urlc.setRequestProperty(key, headerParamsMap.get(key));
                    }
                }
            }

            urlc.setDoOutput(true);

            OutputStream os = urlc.getOutputStream();
            DataOutputStream wr = new DataOutputStream(os);
            // writeBytes emits one byte per char, its low eight bits, with no charset conversion,
            // so for example "é" (U+00E9) goes out as the single byte 0xE9.
            wr.writeBytes(postData);
            wr.flush();
            wr.close();
            os.close();
            // Reading the code first means it is stored even when getInputStream then throws for a
            // 4xx or 5xx status, in which case the result stays "".
            statusCode=urlc.getResponseCode();

            reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            String NL = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                sb.append(line + NL);
            }
            result = sb.toString();
            if (result.contains("\n")) {
                result = result.replaceAll("\n", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (urlc != null) {
                try {
                    urlc.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        AppInfoUtils.logDebug("Appice postRequest : "+url+" , PostData : "+postData);
        AppInfoUtils.logDebug("Appice postResponse : "+"StatusCode: "+statusCode+" , Res : "+result);
        return result;
    }

    public String getRequest(String url, String postData, boolean isHttps) {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer("");
        String line = "";
        String result = "";
        ClientConnectionManager cm = null;

        try {
            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            if (url.startsWith("https")) {
                SslSocketFactory sslSocketFactory = new SslSocketFactory();
                schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            }
            cm = new ThreadSafeClientConnManager(params, schemeRegistry);// Create an HttpClient with the ThreadSafeClientConnManager.// This connection manager must be used if more than one thread will// be using the HttpClient.
            HttpClient client = new DefaultHttpClient(cm, params);
            HttpGet getreq = new HttpGet(url + postData);
            getreq.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            HttpResponse response = client.execute(getreq);
            statusCode = response.getStatusLine().getStatusCode();
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String NL = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                sb.append(line + NL);
            }
            result = sb.toString();
            if (result.contains("\n")) {
                result = result.replaceAll("\n", "");
            }
        } catch (InternalError e) {
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException io) {
                }
            }
            if (cm != null) {
                cm.shutdown();
            }
        }
        AppInfoUtils.logDebug("Appice getRequest : "+url+" , GetData : "+postData+" , StatusCode: "+statusCode+" , Res : "+result);
        return result;
    }
}
