/*
 * Performs one blocking HTTP exchange per call with HttpURLConnection and packs the outcome into
 * an HttpResponse instead of throwing. A timeout becomes status 408, any other exception becomes
 * -1, and the connection is disconnected in every case. Because the calls block on the network,
 * HttpTask runs them in its background step, since Android rejects network calls on the main
 * thread.
 */
package com.dalratix.general.communication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpComm {

    public static final long STATUS_CODE_UNDEFINED               = -1L;
    public static final long STATUS_CODE_OK                      = 200L;
    public static final long STATUS_CODE_NO_ACCEPTABLE           = 406L;
    public static final long STATUS_CODE_SERVICE_UNAVAILABLE     = 503L;

    /**
     * An inner, non-static class, so it is created from an HttpComm instance. CommunicationManager
     * reads its package-private fields and overwrites dataStr.
     */
    public class HttpResponse {
        long statusCode;
        String dataStr;
    }

    public HttpResponse postProc(String urlStr, String sendDataStr, int readTimeout, int connectTimeout) {
        HttpURLConnection httpConn = null;
        HttpResponse response = new HttpResponse();
        try {
            URL url = new URL(urlStr);
            httpConn = (HttpURLConnection)url.openConnection();
            httpConn.setRequestMethod("POST");

            httpConn.setReadTimeout(readTimeout);
            httpConn.setConnectTimeout(connectTimeout);
            // Redirects are not followed, so a 3xx reply is returned as its own status and never
            // counts as 200.
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setDoOutput(true);
            // The fixed length is the byte count in the default charset. PrintStream also encodes
            // with the default charset, so the declared length matches what is written. A null
            // sendDataStr throws here and ends up as status -1.
            httpConn.setFixedLengthStreamingMode(sendDataStr.getBytes().length);
            httpConn.setRequestProperty("Content-Type", "application/xml");

            PrintStream ps = new PrintStream(httpConn.getOutputStream());
            ps.print(sendDataStr);
            ps.close();

            // Only the status is read, so dataStr stays null for a POST.
            response.statusCode = httpConn.getResponseCode();

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;

        } catch (Exception e) {
            e.printStackTrace();
            response.statusCode = STATUS_CODE_UNDEFINED;

        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        return response;
    }

    /**
     * HTTP-GET通信を行う。
     *
     * @return 対AsyncTask向け応答データブリッジクラス
     */
    public HttpResponse getProc(String urlStr, int readTimeout, int connectTimeout) {
        HttpURLConnection httpConn = null;
        HttpResponse response = new HttpResponse();
        StringBuilder strBuilder = new StringBuilder();

        try {
            URL url = new URL(urlStr);
            httpConn = (HttpURLConnection)url.openConnection();
            httpConn.setRequestMethod("GET");

            httpConn.setReadTimeout(readTimeout);
            httpConn.setConnectTimeout(connectTimeout);
            httpConn.setInstanceFollowRedirects(false);

            response.statusCode = httpConn.getResponseCode();
            // The body is read only for a 200 reply. readLine drops line breaks, so "a\nb" is
            // stored as "ab".
            if (response.statusCode == STATUS_CODE_OK) {
                InputStream inStream = httpConn.getInputStream();
                InputStreamReader inReader = new InputStreamReader(inStream, "UTF-8");
                BufferedReader bufReader = new BufferedReader(inReader);

                while (true) {
                    String line = bufReader.readLine();
                    if (line != null) {
                        strBuilder.append(line);
                    } else {
                        break;
                    }
                }
                bufReader.close();
                inReader.close();
                inStream.close();
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;

        } catch (Exception e) {
            e.printStackTrace();
            response.statusCode = STATUS_CODE_UNDEFINED;

        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        // Set after the finally block, so dataStr is never null here. A failure or a non-200 reply
        // leaves it empty.
        response.dataStr = strBuilder.toString();

        return response;
    }
}
