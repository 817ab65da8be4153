/*
 * Opens HTTP connections that choose a route from the current network: direct over Wi-Fi or when
 * no APN proxy is set, otherwise through the preferred APN's proxy with the real host sent in an
 * X-Online-Host header. getStringContent appends query parameters and goes through
 * readStringContent, which opens the connection, reads the body as UTF-8 and closes stream and
 * connection in a finally block. When the response is a WML page, openConnection reads it, follows
 * its href link and calls itself again.
 */
package com.draratro.playnow.android.billing;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ConnectionUtils {
    private static Uri preferAPNUri = Uri.parse("content://telephony/carriers/preferapn");

    private ConnectionUtils() {
    }

    /**
     * A null URL returns null with no request made; a null params is appended as the text null.
     */
    static String getStringContent(String urlStr, String params, Context context)
            throws IOException {
        String result = null;
        if (urlStr != null) {
            if (BillingLog.isDebugMode()) {
                BillingLog.log("getStringContent() for url=" + urlStr + ",params=" + params);
            }
            if (urlStr.contains("?")) {
                urlStr = urlStr + "&" + params;
            } else {
                urlStr = urlStr + "?" + params;
            }
            result = readStringContent(urlStr, context);
        }
        return result;
    }

    static HttpURLConnection openConnection(String urlStr, Context context) throws IOException {
        HttpURLConnection conn = null;
        BillingLog.log("calling ConnectionUtils.open()");
        if (BillingLog.isDebugMode()) {
            BillingLog.log("open() for: " + urlStr);
        }
        Cursor c = null;
        String proxyIp = null;
        int proxyPort = 0;

        try {
            // A null cursor or a missing column throws here and is swallowed, leaving proxyIp null
            // and proxyPort 0, which sends the request down the direct branch.
            c = context.getContentResolver().query(preferAPNUri, null, null, null, null);
            c.moveToFirst();
            proxyIp = c.getString(c.getColumnIndex("proxy"));
            proxyPort = c.getInt(c.getColumnIndex("port"));
            if (BillingLog.isDebugMode()) {
                BillingLog.log("proxy=" + proxyIp + ":" + proxyPort);
            }
        } catch (Exception e) {
            // maybe not found
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Matcher m = Pattern.compile("http://(.*?[$|\\/])").matcher(urlStr);
        String domainPath = "";
        while (m.find()) {
            domainPath = m.group(0);
            if (BillingLog.isDebugMode()) {
                BillingLog.log("targetHost=" + domainPath);
            }
        }

        WifiManager mng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = mng.getConnectionInfo();

        String change = "";
        // Wi-Fi counts as usable only when it is enabled, has an SSID and holds a non-zero IP
        // address; it takes priority over any APN proxy.
        if (mng.isWifiEnabled() && wifi.getSSID() != null && wifi.getIpAddress() != 0) {
            BillingLog.log("use wifi");

            // There are wifi
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            change = "Wifi is valid";
        } else if (proxyIp == null || proxyIp.trim().equals("")) {
            BillingLog.log("no wifi & no proxy ");
            // use NET
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            change = "NET is valid";
        } else {
            BillingLog.log("has proxy , by WAP ");
            URL newUrl = new URL(urlStr.replace(domainPath, "http://" + proxyIp + ":" + proxyPort + "/"));
            BillingLog.log("URL=" + urlStr.replace(domainPath, "http://" + proxyIp + ":" + proxyPort + "/"));
            conn = (HttpURLConnection) newUrl.openConnection();
            conn.setRequestProperty("X-Online-Host", domainPath.replace("http://", "").replace("/", ""));
            if (BillingLog.isDebugMode()) {
                BillingLog.log("URL=" + domainPath.replace("http://", "").replace("/", ""));
            }
            change = "WAP is valid";
        }
        BillingLog.log(change);

        // Set before getContentType below, which opens the connection, so both limits apply to
        // that first request.
        conn.setConnectTimeout(4000);
        conn.setReadTimeout(5000);
        // a WAP gateway may answer with a WML page first; read it and connect to the link it gives
        if (conn.getContentType() != null && conn.getContentType().toLowerCase().contains("text/vnd.wap.wml")) {
            BillingLog.log("Loop connection agagin");
            InputStream mInputStream = null;
            // The WML body is read fully and the connection dropped, since only the link inside it
            // is needed.
            byte[] buffer = new byte[1000];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                conn.connect();
                mInputStream = conn.getInputStream();
                while (-1 != (len = mInputStream.read(buffer))) {
                    bos.write(buffer, 0, len);
                }
            } finally {
                closeStream(mInputStream);
                conn.disconnect();
            }
            bos.flush();
            bos.close();
            String rs = new String(bos.toByteArray(), "utf-8");
            BillingLog.log(rs);

            // Greedy match, so on a line with several quotes it captures up to the last one; with
            // no match the original URL is requested again.
            Matcher m2 = Pattern.compile("href=\"(.*)\"").matcher(rs);
            String cacheUrl = urlStr;
            if (m2.find()) {
                cacheUrl = m2.group(1);
                BillingLog.log(cacheUrl);
            }

            if (!cacheUrl.contains("http")) {
                cacheUrl = domainPath + cacheUrl;
            }
            try {
                // A short pause before reconnecting; an interrupt only prints its stack trace and
                // the call goes on.
                Thread.sleep(500l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (BillingLog.isDebugMode()) {
                BillingLog.log("cacheURL" + cacheUrl);
            }
            // The recursive call repeats proxy selection and WML handling for the new URL.
            conn = openConnection(cacheUrl, context);
        }

        if (BillingLog.isDebugMode()) {
            BillingLog.log("conn!=null?" + (conn != null));
        }
        BillingLog.log("called ConnectionUtils.open()");
        return conn;
    }

    /**
     * Close failures are logged and not rethrown, so cleanup in finally blocks cannot mask an
     * earlier exception.
     */
    static void closeStream(Closeable input) {
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
                BillingLog.logException(e);
            }
        }
    }

    static void closeConnection(HttpURLConnection conn) {
        BillingLog.log("calling ConnectionUtils.close()");
        if (conn != null) {
            conn.disconnect();
        }
        BillingLog.log("called ConnectionUtils.close()");
    }

    /**
     * Returns the UTF-8 body on HTTP 200, the marker ERROR:405 on HTTP 500, and null for any other
     * status.
     */
    private static String readStringContent(String requestUrl, Context context) throws IOException {
        if (BillingLog.isDebugMode()) {
            BillingLog.log("calling ConnectionUtils.getStringContent()");
            BillingLog.log("getStringContent() for:" + requestUrl);
        }
        String result = null;
        int responseCode;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = openConnection(requestUrl, context);
            responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = conn.getInputStream();

                byte[] buffer = new byte[1000];
                int len = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // A read of zero or less ends the loop, as does end of stream.
                while ((len = in.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                bos.close();
                result = new String(bos.toByteArray(), "utf-8");
            } else if (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode) {
                result = "ERROR:405";
            }
        } finally {
            closeStream(in);
            closeConnection(conn);
        }
        BillingLog.log("calling ConnectionUtils.getStringContent()");
        return result;
    }

}
