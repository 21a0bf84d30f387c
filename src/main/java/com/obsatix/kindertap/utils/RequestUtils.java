/*
 * Makes the app's HTTP calls to its backend API and keeps the login session alive. makeRequest is
 * the general request path. It sends an optional body with the stored session cookie, maps the
 * status code and any server "type" field into a RequestResult, and records bad-token and
 * expired-password signals in shared app state. uploadMedia and uploadDBLog build multipart POST
 * bodies by hand and return the still-open connection for the caller to read. Two background
 * tasks, one renewing the token and cookies and one posting device status and storing server
 * limits, are started by attempt methods only while a static field is null, and each task clears
 * that field when it finishes or is cancelled.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for static helpers and nested types only; the private constructor below keeps it from
 * being created.
 */
public class RequestUtils {

    /**
     * Minimum gap, in minutes, between unforced status requests; attemptRequestStatus turns it
     * into 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final int REQUEST_STATUS_PERIOD_MIN = 60;
    /**
     * attemptRenewToken starts a renewal once fewer than this many whole days remain before the
     * stored login expiry.
     */
    private static final int RENEW_TOKEN_DAYS_BEFORE_EXPIRATION = 15;

//---------------------------------------------------------------------------------------------------------------------------------------------------
// PUBLIC STATIC DATA

    public static final int REQUEST_CONNECTION_TIMEOUT_MS = 12000;
    /**
     * Every request in this class uses this 60 s read timeout, while the connect timeout defaults
     * to the 12000 ms value above.
     */
    public static final int REQUEST_READ_TIMEOUT_MS = 60000;

    /**
     * Delays in milliseconds, 30 s here and 60 s below, for callers that schedule a token renewal
     * when a screen resumes.
     */
    public static final int RENEW_TOKEN_DELAY_MAIN_ACTIVITY_ON_RESUME_MS = 30000;
    public static final int RENEW_TOKEN_DELAY_TIME_TRACKING_ACTIVITY_ON_RESUME_MS = 60000;

    /**
     * When the JVM system property "app.api.url" is set, it replaces both built-in hosts;
     * otherwise App.isLocalTest() chooses the development or production base. Paths read from
     * string resources are appended directly to this value.
     */
    public static final String REQUEST_URL_API_BASE = System.getProperty("app.api.url", App.isLocalTest() ? "https://api.dev-service.example/" :
                                                                          "https://api.service.example/");
    public static final String REQUEST_URL_WWW_BASE = App.isLocalTest() ? "https://www.dev-service.example/" :
                                                                          "https://www.service.example/";
    /**
     * Bare host that setAndAcceptCookie uses to scope WebView cookies as ".<domain>", so they
     * apply to subdomains such as the api and www hosts above.
     */
    public static final String REQUEST_DOMAIN = App.isLocalTest() ? "dev-service.example" : "service.example";

//---------------------------------------------------------------------------------------------------------------------------------------------------
// PRIVATE DATA

    private static RenewTokenTask sRenewTokenTask = null;
    /**
     * Guards for the two tasks (sRenewTokenTask above, this one for status): null means none is
     * running. The attempt methods set them, and the task's onPostExecute or onCancelled clears
     * them.
     */
    private static RequestStatusTask mRequestStatusTask = null;

    private RequestUtils() {
    }

//---------------------------------------------------------------------------------------------------------------------------------------------------
// HELPERS

    public static RequestResult makeRequest(final Context context,
                                            final String callMethod,
                                            final String apiAddress,
                                            String contentType,
                                            final String body )
    {
        // Shortest overload: uses the 12 s connect timeout and, through the next overload, sends
        // the stored cookie.
        return makeRequest(context, callMethod, apiAddress, contentType, body,
                             REQUEST_CONNECTION_TIMEOUT_MS );
    }

    public static RequestResult makeRequest(final Context context,
                                            final String callMethod,
                                            final String apiAddress,
                                            String contentType,
                                            final String body,
                                            final int connectionTimeout)
    {
        // Keeps the caller's connect timeout and always asks for the session cookie to be sent.
        return makeRequest(context, callMethod, apiAddress, contentType, body,
                             connectionTimeout, true );
    }

    /**
     * No exception escapes this method, because each one is turned into a RequestResult.error
     * value. The connection is disconnected at the end but stays in the result, so callers can
     * still read its header fields.
     */
    public static RequestResult makeRequest(final Context context,
                                            final String callMethod,
                                            final String apiAddress,
                                            String contentType,
                                            final String body,
                                            final int connectionTimeout,
                                            final boolean addCookie )
    {
        RequestResult result = new RequestResult();
        try
        {
            //create connection
            URL url = new URL( apiAddress );
            // Reset first so the finally block only disconnects a connection that was actually
            // opened here.
            result.urlConnection = null;
            if (url.getProtocol().toLowerCase().equals( "https" ))
            {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                // Debug builds install the delegating verifier declared further down; other builds
                // keep the connection's own default.
                if (App.isDebug())
                    httpsConnection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
                result.urlConnection = httpsConnection;
            }
            else
                result.urlConnection = (HttpURLConnection) url.openConnection();
            result.urlConnection.setConnectTimeout( connectionTimeout );
            result.urlConnection.setReadTimeout( REQUEST_READ_TIMEOUT_MS );
            result.urlConnection.setDoInput( true );
            // Output is enabled only for methods other than GET and DELETE with a non-null body.
            // For example, a POST with body null sends nothing, and a GET never sends a body even
            // when one is passed.
            boolean hasBody = !callMethod.equals( "GET" ) && !callMethod.equals( "DELETE" ) && body != null;
            result.urlConnection.setDoOutput( hasBody );
            result.urlConnection.setRequestMethod( callMethod );
            // contentType is sent exactly as given, so the caller must match it to how body was
            // built, for example with buildPostParameters.
            result.urlConnection.setRequestProperty( "Content-Type", contentType );
            result.urlConnection.setRequestProperty( "Accept", "application/json" );
            if (addCookie)
                result.urlConnection.setRequestProperty( "Cookie", App.getCookie() );

            //send body
            if (hasBody)
            {
                // The body is written as UTF-8, and the streams are closed before connect().
                // getOutputStream has already opened the connection, so the later connect() has
                // nothing left to do for requests with a body.
                OutputStream out = new BufferedOutputStream( result.urlConnection.getOutputStream() );
                BufferedWriter writer = new BufferedWriter
                        ( new OutputStreamWriter( out, StandardCharsets.UTF_8 ) );
                writer.write( body );
                writer.flush();
                writer.close();
                out.close();
            }

            //call and receive response
            result.urlConnection.connect();
            // getResponseCode blocks until the status line arrives, so a read timeout usually
            // shows up here as SocketTimeoutException.
            result.responseCode = result.urlConnection.getResponseCode();
            LogUtils.e( "REQUEST_RESPONSE", callMethod + " apiAddress: " + apiAddress );
            LogUtils.e( "REQUEST_RESPONSE", "responseCode: " + result.responseCode );
            InputStream inputStream;
            // Any 2xx counts as success and is read from the normal stream. Other codes read the
            // error stream, which can be null when the server sent no body.
            if (result.responseCode >= 200 && result.responseCode <= 299) //success
            {
                result.error = RequestResult.RequestError.NO;
                inputStream = result.urlConnection.getInputStream();
            }
            else
            {
                // Only 502 and 403 get their own values. For example, 404, 500 and 503 all map to
                // GENERAL.
                if (result.responseCode == 502)
                    result.error = RequestResult.RequestError.API_SERVICE_UNAVAILABLE;
                else if (result.responseCode == 403)
                    result.error = RequestResult.RequestError.FORBIDDEN;
                else
                    result.error = RequestResult.RequestError.GENERAL;
                inputStream = result.urlConnection.getErrorStream();
            }
            // responseString stays null when there is no stream, and that skips all JSON parsing
            // below.
            result.responseString = null;
            if (inputStream != null)
            {
                BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ) );
                // Lines are joined without separators, so a body of "{", "\"a\":1", "}" on three
                // lines becomes "{\"a\":1}". Multi-line text bodies lose their line breaks.
                result.responseString = "";
                String line;
                while ((line = reader.readLine()) != null)
                    result.responseString += line;
            }
            if (result.responseString != null)
            {
                try {
                    // The text is tried as an object and then as an array. For a normal JSON body
                    // at most one succeeds, so callers check which field is non-null.
                    result.responseJSONObject = new JSONObject( result.responseString );
                    LogUtils.e( "REQUEST_RESPONSE", "response json object: " + result.responseJSONObject.toString() );
                    // The check is against 200 exactly, so a 201 or 204 whose body is a JSON
                    // object also has its "type" and "errorMex" read.
                    if (result.responseCode != 200)
                    {
                        // optString gives "" for a missing key, so a non-empty value means the
                        // server named an error type. The error then becomes API_ERROR_TYPE,
                        // replacing FORBIDDEN or GENERAL. Matching against ErrorType strings below
                        // ignores case.
                        result.errorType = result.responseJSONObject.optString( "type" );
                        if (result.errorType.length() > 0)
                        {
                            LogUtils.e( "REQUEST_ERROR_TYPE", "response: " + result.errorType );
                            result.error = RequestResult.RequestError.API_ERROR_TYPE;

                            //verifica se ritornato errore VALIDAZIONE TOKEN
                            if (result.errorType.compareToIgnoreCase( ErrorType.AUTH_BAD_TOKEN.toString() ) == 0)
                            {
                                // This class only sets the bad-token flag; it never clears it.
                                PreferenceUtils.setBooleanValue( R.string.preference_api_request_bad_token_boolean, true );
                            }

                            //password expired
                            if (result.errorType.compareToIgnoreCase( ErrorType.ADULT_PASSWORD_EXPIRED.toString() ) == 0)
                            {
                                // The expired-password signal goes to the parent side or the
                                // customer side depending on the current app state.
                                if (App.getAppState() == App.AppState.PARENT)
                                    ParentAppUtils.setPasswordExpired();
                                else
                                    CustomerAppUtils.setPasswordExpired();
                            }
                        }
                        else
                            result.errorType = null;
                        // As with type, a missing or empty "errorMex" becomes null, so callers
                        // only need a null test.
                        result.errorMex = result.responseJSONObject.optString( "errorMex" );
                        if (result.errorMex.length() > 0)
                            LogUtils.e( "REQUEST_ERROR_MEX", "response: " + result.errorMex );
                        else
                            result.errorMex = null;
                    }
                } catch (JSONException e) {
                }
                try
                {
                    // An array body reaches this point with responseJSONObject still null, because
                    // the object parse above threw.
                    result.responseJSONArray = new JSONArray( result.responseString );
                    LogUtils.e( "REQUEST_RESPONSE",  "response json array: " + result.responseJSONArray.toString() );
                } catch (JSONException e) {
                }
                // Bodies that are neither, such as plain text or HTML, are only logged;
                // responseString still holds them for the caller.
                if (result.responseJSONObject == null && result.responseJSONArray == null)
                    LogUtils.e( "REQUEST_RESPONSE", "response: " + result.responseString );
            }
        }
        catch (SocketTimeoutException e)
        {
            // SocketTimeoutException and ConnectException both extend IOException, so they must be
            // caught before it. A connect or read timeout gives TIMEOUT, and a refused connection
            // gives NOT_REACHABLE.
            LogUtils.e( "REQUEST_EXCEPTION", "exception: " + e.getMessage() );
            e.printStackTrace();
            result.error = RequestResult.RequestError.TIMEOUT;
        }
        catch (ConnectException e)
        {
            LogUtils.e( "REQUEST_EXCEPTION", "exception: " + e.getMessage() );
            e.printStackTrace();
            result.error = RequestResult.RequestError.NOT_REACHABLE;
        }
        catch (IOException e)
        {
            LogUtils.e( "REQUEST_EXCEPTION", "exception: " + e.getMessage() );
            e.printStackTrace();
            // Every other IOException gives OFFLINE, including a MalformedURLException from a bad
            // address and an UnknownHostException.
            result.error = RequestResult.RequestError.OFFLINE;
        }
        catch (Exception e)
        {
            LogUtils.e( "REQUEST_EXCEPTION", "exception: " + e.getMessage() );
            e.printStackTrace();
            // Runtime failures end as GENERAL. Examples are a NullPointerException from a null
            // callMethod, or a ClassCastException when a non-http URL is cast to
            // HttpURLConnection.
            result.error = RequestResult.RequestError.GENERAL;
        }
        finally
        {
            // Runs on success and on failure; the disconnected object is still returned in the
            // result.
            if (result.urlConnection != null)
                result.urlConnection.disconnect();
        }

        return result;
    }

    //upload non standard (MultiPart) viene fatto con questa versione!
    public static URLConnection uploadMedia(final String apiAddress,
                                            String customerCode,
                                            String dateString,
                                            String extension,
                                            String mime,
                                            FileInputStream media)
            throws IOException, OutOfMemoryError
    {
        // Fixed boundary: the Content-Type header names it, each part opens with "--" plus this
        // string, and the body closes with "--" + it + "--".
        String boundaryString = "*****";

        // FILE & EXT
        String fileName = "IA-App";
        // A dot is added only when missing: "mp4" and ".mp4" both give "IA-App.mp4", while null or
        // "" leaves "IA-App".
        if (extension != null && !extension.isEmpty())
            fileName += (extension.startsWith(".") ? "" : ".") + extension;

        URL url = new URL( apiAddress );
        HttpURLConnection connection;
        // Same scheme choice as makeRequest; only https connections get the debug verifier.
        if (url.getProtocol().toLowerCase().equals( "https" ))
        {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            connection = httpsConnection;
            if (App.isDebug())
                httpsConnection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
        }
        else
            connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout( REQUEST_CONNECTION_TIMEOUT_MS );
        connection.setReadTimeout( REQUEST_READ_TIMEOUT_MS );
        connection.setDoInput( true );
        connection.setDoOutput( true );
        connection.setRequestMethod("POST");
        connection.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + boundaryString );
        connection.setRequestProperty( "Accept", "application/json" );
        // Unlike makeRequest, failures reach the caller as IOException rather than as an error
        // value in a result.
        connection.setRequestProperty( "Cookie", App.getCookie() );

        try {
        // Text headers go through the UTF-8 writer, while the file bytes go straight to
        // outputStream underneath it. The writer must be flushed before raw bytes are written, or
        // its buffered header text would land after the data.
        OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "utf-8"));

        //Customer
        writer.append("--").append(boundaryString).append("\r\n");
        // append returns the Writer, so write() chains onto it. Each part header line ends with
        // CRLF, and an empty line separates the headers from the content.
        writer.append("Content-Disposition: form-data; name=\"key\"").write("\r\n");
        writer.append("Content-Type: text/plain; charset=utf-8").append("\r\n");
        writer.append("\r\n");
        // customerCode is sent as the "key" field; Writer.append writes a null value as the text
        // "null".
        writer.append(customerCode).append("\r\n");

        //Date
        writer.append("--").append(boundaryString).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"date\"").write("\r\n");
        writer.append("Content-Type: text/plain; charset=utf-8").append("\r\n");
        writer.append("\r\n");
        writer.append(dateString).append("\r\n");

        //File
        writer.write("--"+ boundaryString + "\r\n");
        // The file part carries the name built above, and mime is inserted as given.
        writer.write("Content-Disposition: form-data; name=\"media\"" + ";filename=\"" + fileName + "\"\r\n");
        writer.append("Content-Type: " + mime).append("\r\n");
        writer.write("\r\n");
        // This flush moves the header text into outputStream ahead of the file bytes.
        writer.flush();

        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];
        int read;
        // Copies the file in 4096-byte chunks until read returns -1, so memory use does not grow
        // with file size. read can return fewer bytes than the buffer holds, which is why only
        // read bytes are written.
        while ((read = media.read(buffer)) != -1)
        {
            outputStream.write(buffer, 0, read);
        }
        outputStream.flush();

        // The CRLF ends the file content, and the boundary with trailing "--" ends the multipart
        // body; the writer is flushed so both reach the stream.
        writer.write("\r\n");
        writer.write("--" + boundaryString + "--" + "\r\n");
        writer.flush();
        writer.close();
        outputStream.close();
        // This method closes the caller's media stream. If an I/O exception is thrown, the stream
        // is closed and the connection disconnected before it is rethrown.
        media.close();
        connection.connect();
        } catch (IOException e) {
            IOUtils.closeQuietly(media);
            connection.disconnect();
            throw e;
        }
        // The caller owns the returned connection: it reads the response and disconnects it. Only
        // the failure path above disconnects inside this method.
        return connection;
    }

    /**
     * Sends the in-memory replication log as one text file part named "logs" to the customer's log
     * path. Like uploadMedia, it throws on I/O failure and returns the open connection.
     */
    public static URLConnection uploadDBLog(String customerCode)
            throws IOException, OutOfMemoryError
    {
        String boundaryString = "*****";
        // "$CUSTOMER" in the resource path is replaced by customerCode; String.replace throws
        // NullPointerException when customerCode is null.
        String addr = REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_logs).
                replace("$CUSTOMER", customerCode );
        URL url = new URL( addr );
        HttpURLConnection connection;
        if (url.getProtocol().toLowerCase().equals( "https" ))
        {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            connection = httpsConnection;
            if (App.isDebug())
                httpsConnection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
        }
        else
            connection = (HttpURLConnection) url.openConnection();

        connection.setConnectTimeout( REQUEST_CONNECTION_TIMEOUT_MS );
        connection.setReadTimeout( REQUEST_READ_TIMEOUT_MS );
        connection.setDoInput( true );
        connection.setDoOutput( true );
        connection.setRequestMethod("POST");
        connection.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + boundaryString );
        connection.setRequestProperty( "Cookie", App.getCookie() );

        try {
        OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "utf-8"));

        String fieldName = "logs";
        String fileName = "logs.txt";
        String mime = "text/plain";
        writer.write("--" + boundaryString + "\r\n");
        writer.write("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fileName + "\"" + "\r\n");
        writer.append("Content-Type: " + mime).append("\r\n");
        writer.write("\r\n");
        writer.flush();

        // Walks DatabaseUtils.sDbReplicationLogs in its own key order, so that map's type decides
        // whether entries come out sorted by date.
        for (Date dt : DatabaseUtils.sDbReplicationLogs.keySet())
        {
            String data = DatabaseUtils.sDbReplicationLogs.get(dt);
            // Each entry starts with ten spaces and the formatted date. Data beginning with "("
            // stays on the date line after two spaces; anything else goes on the next line. For
            // example, "(3 rows)" gives "          <date>  (3 rows)", while "done" gives the date
            // line followed by "done". A null value is written as "null" on its own line.
            String line = "          " + FormatUtils.getStringDate_logFormat( dt );
            line += data != null && data.startsWith( "(" ) ? "  " : "\r\n";
            line += data;
            writer.write(line);
            // Each entry ends with CRLF and is flushed at once, so the buffered writer never holds
            // more than about one entry.
            writer.write("\r\n");
            writer.flush();
        }

        writer.write("\r\n");
        writer.write("--" + boundaryString + "--" + "\r\n");
        writer.flush();
        writer.close();
        outputStream.close();
        connection.connect();
        } catch (IOException e) {
            // On failure the connection is disconnected here before the exception is rethrown; on
            // success the caller owns it.
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    /**
     * This verifier delegates to the platform default, so hostnames are still checked on debug
     * builds.
     */
    private static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier()
    {
        public boolean verify(String hostname, SSLSession session)
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Debug builds only: replaces the process-wide default SSL socket factory for
     * HttpsURLConnection with one from a new "SSL" context; release builds return at once. Only
     * connections opened afterwards use the new factory.
     */
    public static void trustAllHosts()
    {
        if (!App.isDebug())
            return;
        // Install the platform's default trust managers
        try
        {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception exc)
        {
            // A failure is only printed, and the previous default factory stays in place.
            exc.printStackTrace();
        }
    }

    /**
     * Reads the stored expiry, computes the whole days left, and starts a RenewTokenTask when
     * fewer than 15 remain and none is running.
     */
    public static void attemptRenewToken(final Context context)
    {
        String expiresString = PreferenceUtils.getStringValue( R.string.preference_login_expires );
        Date expires = FormatUtils.getDateTimeFromString( expiresString );
        // A missing or unparseable expiry stops the attempt completely; attemptRenewTokenForced is
        // the path that ignores the expiry.
        if (expires == null)
        {
            LogUtils.e( "RENEW_TOKEN", "attemptRenewToken canceled (expiresString=NULL)" );
            return;
        }
        long now = FormatUtils.getCurrentDateTime().getTime();
        // Integer division truncates toward zero. 14 days 23 hours left gives 14 and starts a
        // renewal, while 15 days 2 hours gives 15 and does not. An expiry that has already passed
        // gives zero or a negative number, which also renews.
        long diffDays = (expires.getTime() - now) / (1000 * 60 * 60 * 24);
        LogUtils.e( "RENEW_TOKEN", "attemptRenewToken (expiresString=" + expiresString +
                                      " expires=" + expires + " - diffDays=" + diffDays + ")" );
        if (diffDays < RENEW_TOKEN_DAYS_BEFORE_EXPIRATION)
        {
            // The static field is the only guard, so the check and the assignment below depend on
            // running on the main thread. AsyncTask must be started there anyway, and
            // onPostExecute clears the field there.
            if (sRenewTokenTask != null)
                return;
            LogUtils.e( "RENEW_TOKEN", "attemptRenewToken -> start (expiresString=" + expiresString +
                       " expires=" + expires + " - diffDays=" + diffDays + ")" );
            sRenewTokenTask = new RenewTokenTask( context );
            // The thread pool executor lets this run alongside the status task instead of queuing
            // behind it on AsyncTask's default serial executor.
            sRenewTokenTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }
    }

    /**
     * Starts a renewal whatever the expiry is, but is still skipped while a renewal is running.
     */
    public static void attemptRenewTokenForced( final Context context )
    {
        LogUtils.e( "RENEW_TOKEN", "attemptRenewTokenForced" );
        if (sRenewTokenTask != null)
            return;
        LogUtils.e( "RENEW_TOKEN", "attemptRenewTokenForced -> start" );
        sRenewTokenTask = new RenewTokenTask( context );
        sRenewTokenTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }

    /**
     * Returns true only when it started a status task. It returns false when status requests are
     * disabled, a task is already running, or forced is false and the last successful request is
     * under 60 minutes old.
     */
    public static boolean attemptRequestStatus(boolean forced)
    {
        LogUtils.e( "REQUEST_STATUS", "attemptRequestStatus - " + (forced ? "FORCED" : "NORMAL") );
        if (!App.isStatusRequestEnabled())
            return false;
        if (mRequestStatusTask != null)
            return false;
        Date tLastRequest = PreferenceUtils.getDateValue( R.string.preference_status_last_request_at );
        if (tLastRequest == null)
            tLastRequest = FormatUtils.getDate(2000, 1, 1);
        long dateDiff = FormatUtils.getCurrentDateTime().getTime() - tLastRequest.getTime();  // diff in ms
        // Example: last request at 10:00 and now 10:45 gives 2,700,000 ms, below 3,600,000, so
        // only a forced call runs; at 11:01 an unforced call runs too. The timestamp is written
        // only after a successful response, so a failed request is tried again on the next call.
        // The L suffix keeps the product in long arithmetic.
        if (forced || dateDiff > REQUEST_STATUS_PERIOD_MIN * 60 * 1000L)
        {
            LogUtils.e( "REQUEST_STATUS", "attemptRequestStatus - START REQUEST" );
            mRequestStatusTask = new RequestStatusTask();
            mRequestStatusTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
            return true;
        }
        return false;
    }

    /**
     * Copies the cookies saved by RenewTokenTask into the WebView CookieManager, each scoped to
     * the API domain and the root path, so WebView pages send the same session.
     */
    public static void setAndAcceptCookie()
    {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List<String> cookies = PreferenceUtils.getStringListValue( R.string.preference_login_cookie );
        // A null or empty stored list sets nothing and leaves existing WebView cookies in place.
        if (cookies != null && !cookies.isEmpty())
            for (String cookie : cookies)
            {
                // replace acts on the literal before concatenation. For a stored "sid=1" the
                // production result is "sid=1; Domain=.service.example; Path=/".
                String fullCookie = cookie + "; Domain=.(domain); Path=/".replace("(domain)", REQUEST_DOMAIN);
                cookieManager.setCookie("." + REQUEST_DOMAIN, fullCookie);
            }
    }

    /**
     * Removes every WebView cookie. CookieSyncManager is created first because older platform
     * versions need it before CookieManager is used. On API 21 and later, removal runs
     * asynchronously and flush writes the store to disk; older versions use the synchronous call.
     */
    public static void clearCookiesAndCache(Context context)
    {
        CookieSyncManager.createInstance( context );
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        }
        else
            cookieManager.removeAllCookie();
    }

//---------------------------------------------------------------------------------------------------------------------------------------------------
// TASKS

    private static class RequestStatusTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Starts as an empty result so it is never null, and doInBackground replaces it with the
         * real response.
         */
        private RequestResult tConnResult;
        /**
         * Filled in onPreExecute on the main thread and read in doInBackground; a null
         * tDbReplicatedAt means "lastReplicated" is not sent.
         */
        private String tCustomerCode;
        private String tUserType;
        private String tDbReplicatedAt;

        RequestStatusTask()
        {
            tConnResult = new RequestResult();
        }

        @Override
        protected void onPreExecute()
        {
            // Parent mode reports the parent's current customer and never sends a replication
            // date; customer mode may send one.
            if (App.getAppState() == App.AppState.PARENT)
            {
                tCustomerCode = ParentAppUtils.getCurrentCustomerCode();
                tUserType = "parent";
                tDbReplicatedAt = null;
            }
            else
            {
                tCustomerCode = DatabaseUtils.getCurrentCustomerCode();
                tUserType = "customer";
                tDbReplicatedAt = null;
                // A missing last-login or replication timestamp defaults to 2000-01-01.
                Date tLastLogin = PreferenceUtils.getDateValue( R.string.preference_status_last_login_at );
                if (tLastLogin == null)
                    tLastLogin = FormatUtils.getDate(2000, 1, 1);
                Date tDbReplicated = PreferenceUtils.getDateValue( R.string.preference_status_db_replicated_at );
                if (tDbReplicated == null)
                    tDbReplicated = FormatUtils.getDate(2000, 1, 1);
                try
                {
                    // The replication time is sent when it is newer than the last login, or when
                    // the login is more than 20 minutes old (1000*60*20 = 1,200,000 ms). When both
                    // values default to 2000-01-01, the first test fails but the second passes, so
                    // 2000-01-01 is sent.
                    if (tDbReplicated != null && tLastLogin != null &&
                        (tDbReplicated.getTime() > tLastLogin.getTime() ||
                         FormatUtils.getCurrentDateTime().getTime() - tLastLogin.getTime() > 1000*60*20))
                        tDbReplicatedAt = FormatUtils.getStringDate_apiFormat( tDbReplicated );
                }
                catch (NullPointerException e)
                {
                    tDbReplicatedAt = null;
                }
            }
        }

        @Override
        protected Boolean doInBackground( Void... arg0 )
        {
            // Without a customer code no request is made and the task reports failure;
            // onPostExecute still clears the guard.
            if (tCustomerCode == null)
                return false;
            String params;
            // buildPostParameters empties this HashMap while encoding it, and the map's iteration
            // order sets the order of the encoded fields.
            Map<String, Object> postParameters = new HashMap<>();
            postParameters.put( "version", App.getVersionName() );
            postParameters.put( "android", Build.VERSION.RELEASE );
            postParameters.put( "serial", App.getGUID() );
            postParameters.put( "userType", tUserType );
            if (tDbReplicatedAt != null)
                postParameters.put( "lastReplicated", tDbReplicatedAt );
            postParameters.put( "date", FormatUtils.getStringDate_apiFormat( FormatUtils.getCurrentDateTime() ) );
            postParameters.put( "sdk", String.valueOf(Build.VERSION.SDK_INT) );
            params = RequestUtils.buildPostParameters( postParameters, MimeType.URLENCODED );
            LogUtils.e( "REQUEST_STATUS", "Params: " + params );
            // The status path gets the customer code in place of "$CUSTOMER" and a fixed source
            // name in place of "(source)", and is sent form-encoded to match params.
            tConnResult = RequestUtils.makeRequest( App.getContext(), "POST",
                                               REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_status).
                                                       replace("$CUSTOMER", tCustomerCode).
                                                       replace("(source)", "mobileApp-android"),
                                               "application/x-www-form-urlencoded",
                                               params );
            // Only an exact 200 with an object body counts as success. Any other outcome leaves
            // every stored setting and the last-request timestamp unchanged.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null)
            {
                // optString gives "" for a missing key, so a response without "version" or
                // "minVersion" stores an empty string.
                PreferenceUtils.setStringValue( R.string.preference_app_last_version,
                                                tConnResult.responseJSONObject.optString( "version" ) );
                PreferenceUtils.setStringValue( R.string.preference_app_min_version,
                                                tConnResult.responseJSONObject.optString( "minVersion" ) );
                // Written only here, after success; attemptRequestStatus measures its 60-minute
                // gap from this value.
                PreferenceUtils.setDateValue( R.string.preference_status_last_request_at,
                                              FormatUtils.getCurrentDateTime() );
                JSONObject jsonMessaging = tConnResult.responseJSONObject.optJSONObject( "messaging" );
                if (jsonMessaging != null)
                {
                    // optInt gives 0 for a missing or non-numeric value, so zero or negative
                    // numbers keep the previous setting.
                    int num = jsonMessaging.optInt( "groupMaxRecipients" );
                    if (num > 0)
                        PreferenceUtils.setIntValue( R.string.preference_messaging_group_max_recipients, num );
                }
                JSONObject jsonMedias = tConnResult.responseJSONObject.optJSONObject( "media" );
                if (jsonMedias != null)
                {
                    // The same rule applies to the media limits: only positive values replace what
                    // is stored.
                    long max_video = jsonMedias.optLong( "video_maxFileSize" );
                    if (max_video > 0)
                        PreferenceUtils.setLongValue( R.string.preference_media_video_max_file_size, max_video );
                    int duration_video = jsonMedias.optInt( "video_maxDuration" );
                    if (duration_video > 0)
                        PreferenceUtils.setIntValue( R.string.preference_media_video_max_duration, duration_video );
                    //devo salvare solo se trovo il campo
                    String transcodingRules = jsonMedias.optString( "video_transcodingRules", "" );
                    if (!transcodingRules.isEmpty())
                        PreferenceUtils.setStringValue( R.string.preference_media_video_transcoding_execution_rules, transcodingRules );
                }
                // The null fallback tells a missing "ws_url" apart from an empty one; an empty
                // string is still stored.
                String wsUrl = tConnResult.responseJSONObject.optString("ws_url", null);
                if (wsUrl != null)
                    PreferenceUtils.setStringValue(R.string.preference_ws_url, wsUrl);
                Date dateServer = FormatUtils.getDateTimeFromString( tConnResult.responseJSONObject.optString( "date" ) );
                Date dateDevice = FormatUtils.getCurrentDateTime();
                // A server clock more than App.STATUS_DATE_ERROR_THRESHOLD_MINUTES away from the
                // device clock, in either direction, sets the date-error flag. Otherwise the flag
                // is cleared, including when the server date cannot be parsed.
                if (dateServer != null &&
                    Math.abs( dateServer.getTime() - dateDevice.getTime() ) > 1000*60*App.STATUS_DATE_ERROR_THRESHOLD_MINUTES )
                    PreferenceUtils.setBooleanValue( R.string.preference_status_date_error, true );
                else
                    PreferenceUtils.setBooleanValue( R.string.preference_status_date_error, false );
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            // Clearing the guard on the main thread is what lets the next attemptRequestStatus
            // start a task.
            mRequestStatusTask = null;
            if (!success)
                LogUtils.e( "REQUEST_STATUS", "ERROR" );
        }

        @Override
        protected void onCancelled()
        {
            // AsyncTask skips onPostExecute after cancellation, so the guard is cleared here as
            // well.
            mRequestStatusTask = null;
        }
    }


    /**
     * Renews the session. Customer-mode replication is paused, the auth endpoint is called with
     * the current cookie, the new expiry and Set-Cookie values are saved, and replication is
     * started again.
     */
    private static class RenewTokenTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Kept for the whole task to build the request and read resources.
         */
        private final Context context;

        RenewTokenTask(final Context context)
        {
            this.context = context;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Customer mode pauses replication for all databases before the request. Both
            // onPostExecute and onCancelled start it again, so each pause is paired with a resume.
            if (App.getAppState() != App.AppState.PARENT)
                DatabaseUtils.updateStatusAllDatabases( DatabaseUtils.ReplicationStatus.PAUSE_REPLICATION );
            // Logs only the expiry and the number of cookies, not the cookie values.
            LogUtils.d("RENEW_TOKEN", "Pre Expires: " + PreferenceUtils.getStringValue( R.string.preference_login_expires ) );
            List<String> cookies = PreferenceUtils.getStringListValue( R.string.preference_login_cookie );
            LogUtils.d("RENEW_TOKEN", "Pre Cookie: " + (cookies == null ? "null" : cookies.size() + " cookie(s)") );
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            String params;
            Map<String, Object> postParameters = new HashMap<>();
            RequestResult connResult;
            postParameters.put( "authSource", "mobileApp" );
            params = RequestUtils.buildPostParameters(postParameters, MimeType.URLENCODED);
            connResult = RequestUtils.makeRequest(this.context, "POST",
                    REQUEST_URL_API_BASE + this.context.getString(R.string.request_path_auth),
                    "application/x-www-form-urlencoded",
                    params);
            try
            {
                // A 200 with no JSON object or no "expires" throws inside this block and is
                // reported as failure. If cookie parsing fails afterwards, the new expiry has
                // already been saved.
                if (connResult.responseCode == 200)
                {
                    LogUtils.w("RENEW_TOKEN", "newExpires=" + connResult.responseJSONObject.getString("expires"));
                    PreferenceUtils.setStringValue( R.string.preference_login_expires, connResult.responseJSONObject.getString("expires") );
                    LogUtils.w("RENEW_TOKEN", "newSavedExpires=" + PreferenceUtils.getStringValue( R.string.preference_login_expires ) );
                    LogUtils.w("RENEW_TOKEN", "newSavedExpiresParsed=" + FormatUtils.getDateTimeFromString( PreferenceUtils.getStringValue( R.string.preference_login_expires ) ) );
                    // Each Set-Cookie header is parsed and only its first cookie is kept, stored
                    // in HttpCookie's cookie-header text form.
                    List<String> unparsedCookies = connResult.urlConnection.getHeaderFields().get("Set-Cookie");
                    List<String> parsedCookies = new ArrayList<>();
                    if (unparsedCookies != null)
                        for (String unparsedCookie : unparsedCookies)
                        {
                            HttpCookie cookie = HttpCookie.parse(unparsedCookie).get(0);
                            parsedCookies.add(cookie.toString());
                        }
                    // The stored list is replaced even when no Set-Cookie header came back, in
                    // which case it becomes empty.
                    PreferenceUtils.setStringListValue( R.string.preference_login_cookie, parsedCookies );
                }
                else
                    return false;
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            // Clears the guard so attemptRenewToken can start again, then resumes replication
            // paused in onPreExecute.
            RequestUtils.sRenewTokenTask = null;
            if (App.getAppState() != App.AppState.PARENT)
                DatabaseUtils.updateStatusAllDatabases( DatabaseUtils.ReplicationStatus.START_REPLICATION );
            LogUtils.d("RENEW_TOKEN", "Post Expires: " + PreferenceUtils.getStringValue( R.string.preference_login_expires ) );
            List<String> cookies = PreferenceUtils.getStringListValue( R.string.preference_login_cookie );
            LogUtils.d("RENEW_TOKEN", "Post Cookie: " + (cookies == null ? "null" : cookies.size() + " cookie(s)") );
            if (success)
            {
                LogUtils.d("RENEW_TOKEN", "Renew token OK!");
            }
            else
                LogUtils.d("RENEW_TOKEN", "Renew token ERROR!");
        }

        @Override
        protected void onCancelled()
        {
            // Repeats onPostExecute's cleanup, because onPostExecute does not run after
            // cancellation; without this the guard would stay set and replication would stay
            // paused.
            RequestUtils.sRenewTokenTask = null;
            if (App.getAppState() != App.AppState.PARENT)
                DatabaseUtils.updateStatusAllDatabases( DatabaseUtils.ReplicationStatus.START_REPLICATION );
        }
    }

//---------------------------------------------------------------------------------------------------------------------------------------------------
// SUBS

    public static String buildPostParameters(Object content, MimeType contentType) {
        // Stays null for any content and type pair not handled below, for example a List with
        // URLENCODED.
        String output = null;
        if (contentType == MimeType.URLENCODED) {
            if (content instanceof String) {
                output = content.toString();
            }
            // A Map here must really be a HashMap, or the cast throws ClassCastException. Each
            // entry is removed after it is encoded, so the caller's map is empty afterwards.
            if (content instanceof Map) {
                Uri.Builder builder = new Uri.Builder();
                HashMap<?, ?> hashMap = (HashMap<?, ?>) content;
                Iterator<?> entries = hashMap.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entries.next();
                    // Keys and values are encoded from their toString, and a null value throws
                    // NullPointerException. For example, {"os": "14 beta"} gives "os=14%20beta".
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                    entries.remove();
                }
                output = builder.build().getEncodedQuery();
            }
        } else if (contentType == MimeType.JSON) {
            // Strings and org.json values are passed through as their text; a String is not
            // checked to be JSON.
            if (content instanceof String || content instanceof JSONObject || content instanceof JSONArray) {
                output = content.toString();
            }
            if (content instanceof Map || content instanceof List) {
                // Maps and Lists are turned into JSON with Gson, so this branch works on any Map,
                // not only a HashMap.
                Gson gson = new Gson();
                output = gson.toJson(content);
            }
        }

        return output;
    }

    /**
     * Chooses the encoding in buildPostParameters; the caller still passes the matching
     * Content-Type string to makeRequest.
     */
    public enum MimeType {
        JSON, URLENCODED
    }

    /**
     * Each constant's toString is the string the server returns in the "type" field. makeRequest
     * compares against these ignoring case and acts on AUTH_BAD_TOKEN and ADULT_PASSWORD_EXPIRED.
     * Because toString is overridden, name() and valueOf use the constant names such as
     * AUTH_BAD_TOKEN, not these strings.
     */
    public enum ErrorType {
        GENERAL {
            public String toString() {
                return "general";
            }
        },GENERAL_SERVICE_UNAVAILABLE {
            public String toString() {
                return "general_serviceUnavailable";
            }
        },GENERAL_MISSING_REQ_PARAMS {
            public String toString() {
                return "general_missingReqParams";
            }
        },GENERAL_ADULT_BAD_TYPE {
            public String toString() {
                return "general_adultBadType";
            }
        },GENERAL_ADULT_DISABLED {
            public String toString() {
                return "general_adultDisabled";
            }
        },GENERAL_ADULT_NOT_AUTHORIZED {
            public String toString() {
                return "general_adultNotAuthorized";
            }
        },GENERAL_SUBSCRIPTION_DISABLED {
            public String toString() {
                return "general_subscriptionDisabled";
            }
        },GENERAL_METRICS_OVERFLOW {
            public String toString() {
                return "general_metricsOverflow";
            }
        },GENERAL_SUBSCRIPTION_TYPE {
            public String toString() {
                return "general_subscriptionType";
            }
        },GENERAL_CUSTOMER_DISABLED {
            public String toString() {
                return "general_customerDisabled";
            }
        },GENERAL_API_DISABLED {
            public String toString() {
                return "general_apiDisabled";
            }
        },AUTH_BAD_TOKEN {
            public String toString() {
                return "auth_badToken";
            }
        },AUTH_SOURCE_INVALID {
            public String toString() {
                return "auth_authSourceInvalid";
            }
        },AUTH_BAD_LOGIN {
            public String toString() {
                return "auth_badLogin";
            }
        },AUTH_MULTIPLE_USERNAME {
            public String toString() {
                return "auth_multipleUsername";
            }
        },AUTH_CUSTOMER_DISABLED {
            public String toString() {
                return "auth_customerDisabled";
            }
        },AUTH_ADULT_DISABLED {
            public String toString() {
                return "auth_adultDisabled";
            }
        },AUTH_EMAIL_NOT_VERIFIED {
            public String toString() {
                return "auth_emailNotVerified";
            }
        },AUTH_BAD_VERSION {
            public String toString() {
                return "auth_badVersion";
            }
        },SAVE_ACCOUNT_USERNAME_EXISTS {
            public String toString() {
                return "saveAccount_usernameExists";
            }
        },SAVE_ACCOUNT_BAD_USERNAME {
            public String toString() {
                return "saveAccount_badUsername";
            }
        },SAVE_ACCOUNT_BAD_OLD_PASSWORD {
            public String toString() {
                return "saveAccount_badOldPassword";
            }
        },SAVE_ACCOUNT_BAD_NEW_PASSWORD {
            public String toString() {
                return "saveAccount_badNewPassword";
            }
        },SAVE_ACCOUNT_OLD_NEW_PASSWORDS_EQUAL {
            public String toString() {
                return "saveAccount_oldNewPasswordsEqual";
            }
        },SAVE_ACCOUNT_EMAIL_REMOVE_NOT_ALLOWED {
            public String toString() {
                return "saveAccount_emailRemoveNotAllowed";
            }
        },SAVE_ACCOUNT_EMAIL_LIMIT {
            public String toString() {
                return "saveAccount_emailLimit";
            }
        },ATTENDANCES_J_BAD_DATE {
            public String toString() {
                return "attendancesJ_badDate";
            }
        },ATTENDANCES_INNER_DATE {
            public String toString() {
                return "attendances_innerDate";
            }
        },MESSAGING_GROUP_MAX_RECIPIENTS {
            public String toString() {
                return "messaging_groupMaxRecipients";
            }
        },MESSAGING_NO_RECIPIENTS {
            public String toString() {
                return "messaging_noRecipients";
            }
        },MEDIAS_MAX_SIZE {
            public String toString() {
                return "medias_maxSize";
            }
        },ADULT_PASSWORD_EXPIRED {
            public String toString() {
                return "adult_passwordExpired";
            }
        }
    }

}
