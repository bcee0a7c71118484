/*
 * Builds configuration requests for the unit whose address SettingActivity reports, on port 8080
 * under /config/. Reads are GETs with a ?name= query, and writes POST an XML body made by XMLProc.
 * Each start method records its request kind in messageCode and then runs an HttpTask, which calls
 * onPostExecute when it completes. That callback splits by HTTP method, then by messageCode, and
 * turns the reply into a listener call. Logging-mode results are also translated into a message
 * string from resources.
 */
package com.dalratix.general.communication;

import android.content.Context;

import com.dalratix.ccuconfig.R;
import com.dalratix.ccuconfig.SettingActivity;
import com.dalratix.general.Utils;
import com.dalratix.general.XMLProc;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Sends configuration requests over HTTP to the unit at SettingActivity's IP address and reports
 * results through CommunicationManagerListener. messageCode holds only the latest request. If
 * another request starts before the previous reply arrives, that reply is routed by the newer code.
 */
public class CommunicationManager implements HttpTask.HttpTaskListener {

    private static final String PORT = "8080";
    private static final String HEADER = "http://";
    private static final String CONFIG_DIR = "/config/";
    private static final String CONFIG_PARAM_LOGGING_MODE = "?name=logging-mode";
    private static final String CONFIG_PARAM_RECORD_LINE = "?name=record-line";

    private static final String XML_ROOT_TAG = "configurations";
    private static final String XML_MODE_TAG = "logging-mode";
    private static final String XML_SELECT = "select";
    private static final String XML_MODE = "mode";
    private static final String XML_RADIUS = "radius";
    private static final String XML_REC_LINE_TAG = "record-line-node";
    private static final String XML_LAT_ATTR = "latitude";
    private static final String XML_LNG_ATTR = "longitude";

    /**
     * Both timeouts are in milliseconds, as HttpURLConnection expects, so each one is ten seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Names the request that is outstanding. The reply handlers use it, not the reply content, to
     * pick the listener method.
     */
    private enum MESSAGE_CODE {
        send_message_logging_mode,
        get_message_logging_mode,
        send_message_record_line,
        get_message_record_line
    }

    /**
     * Outcome classes. The ok values come from the start of a successful reply body, and the error
     * values come from a failed exchange.
     */
    private enum RESPONSE_CODE {
        ok_running,
        ok_ready,
        ok_no_free_memory,
        ok_memorycard_is_not_inserted,
        ok_not_ready,
        ok_other,
        error_refused_network_set,
        error_refused_other
    }

    /**
     * Written by every start method before its task runs, and read only in the reply handlers.
     */
    private MESSAGE_CODE messageCode;
    private Context context;
    private CommunicationManagerListener listener;

    /**
     * 動画ﾛｸﾞ録画のモード設定取得・設定、オートラップ設定の取得・設定するクラスを
     * イニシャライズする。
     *
     * @param context  描画用コンテキスト
     * @param listener 実行結果通知I/F
     */
    public CommunicationManager(Context context, CommunicationManagerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Lioの動画ﾛｸﾞ録画のモードを取得する。
     */
    public void startGetLoggingMode() {
        messageCode = MESSAGE_CODE.get_message_logging_mode;
        String urlStr = HEADER + SettingActivity.getIpAddress() + ":" + PORT + CONFIG_DIR + CONFIG_PARAM_LOGGING_MODE;
        HttpTask task = new HttpTask(HttpTask.HTTP_METHOD.get, urlStr, null, READ_TIMEOUT, CONNECT_TIMEOUT, this);
        task.execute();
    }

    /**
     * Lioの動画ﾛｸﾞ録画のモードを設定する。
     *
     * @param mode 設定する動画ﾛｸﾞ録画モード
     */
    public void startPostLoggingMode(String mode) {
        String sendXMLStr = null;
        XMLProc xmlProc = new XMLProc();
        // The first element is fixed at "manual", so select is sent as "manual", and mode only
        // decides the mode entry.
        String modeSetting[] = {"manual", mode};
        String selectStr = modeSetting[0].toLowerCase();
        // LinkedHashMap keeps insertion order, so the "NODE_NAME" entry and the attributes reach
        // createXMLString in the order they are put here.
        final LinkedHashMap<String, String> modeNode = new LinkedHashMap<String, String>();
        modeNode.put("NODE_NAME", XML_MODE_TAG);
        modeNode.put(XML_SELECT, selectStr);
        if (modeSetting[0].equals("manual")) {
            // "circuit" maps to "hd" and "touring" maps to "sd". Any other value leaves the mode
            // entry out of the map.
            if (modeSetting[1].equals("circuit")) {
                modeNode.put(XML_MODE, "hd");
            } else if (modeSetting[1].equals("touring")) {
                modeNode.put(XML_MODE, "sd");
            }
        } else if (modeSetting[0].equals("auto")) {
            modeNode.put(XML_RADIUS, Integer.toString(Integer.parseInt(modeSetting[1]), 16));
        }
        sendXMLStr = xmlProc.createXMLString(XML_ROOT_TAG, modeNode);
        // Set before execute so that the reply handler sees this request kind.
        messageCode = MESSAGE_CODE.send_message_logging_mode;
        String urlStr = HEADER + SettingActivity.getIpAddress() + ":" + PORT + CONFIG_DIR;
        HttpTask task = new HttpTask(HttpTask.HTTP_METHOD.post, urlStr, sendXMLStr, READ_TIMEOUT, CONNECT_TIMEOUT, this);
        task.execute();
    }

    /**
     * Lioの記録ﾗｲﾝを取得する。
     */
    public void startGetAutoLapData() {
        messageCode = MESSAGE_CODE.get_message_record_line;
        String urlStr = HEADER + SettingActivity.getIpAddress() + ":" + PORT + CONFIG_DIR + CONFIG_PARAM_RECORD_LINE;
        HttpTask task = new HttpTask(HttpTask.HTTP_METHOD.get, urlStr, null, READ_TIMEOUT, CONNECT_TIMEOUT, this);
        task.execute();
    }

    /**
     * Lioの記録ﾗｲﾝを設定する。
     */
    public void startPostAutoLapData(String aPointLatStr, String aPointLngStr, String bPointLatStr, String bPointLngStr) {
        // Whatever value Utils returns is written back with Double.toString, so a value of 35 is
        // sent as "35.0".
        double aPointLat = Utils.convertStringToDouble(aPointLatStr);
        double aPointLng = Utils.convertStringToDouble(aPointLngStr);
        double bPointLat = Utils.convertStringToDouble(bPointLatStr);
        double bPointLng = Utils.convertStringToDouble(bPointLngStr);
        // 送信データ生成
        String sendXMLStr = null;
        XMLProc xmlProc = new XMLProc();
        // Two record-line-node entries, point A first and then point B, each with longitude before
        // latitude. The list is handed to createXMLString in this order.
        ArrayList<LinkedHashMap<String, String>> elementMapArr = new ArrayList<LinkedHashMap<String, String>>();
        LinkedHashMap<String, String> aPointMap = new LinkedHashMap<String, String>();
        aPointMap.put("NODE_NAME", XML_REC_LINE_TAG);
        aPointMap.put(XML_LNG_ATTR, Double.toString(aPointLng));
        aPointMap.put(XML_LAT_ATTR, Double.toString(aPointLat));
        elementMapArr.add(aPointMap);
        LinkedHashMap<String, String> bPointMap = new LinkedHashMap<String, String>();
        bPointMap.put("NODE_NAME", XML_REC_LINE_TAG);
        bPointMap.put(XML_LNG_ATTR, Double.toString(bPointLng));
        bPointMap.put(XML_LAT_ATTR, Double.toString(bPointLat));
        elementMapArr.add(bPointMap);
        sendXMLStr = xmlProc.createXMLString(XML_ROOT_TAG, elementMapArr);
        messageCode = MESSAGE_CODE.send_message_record_line;
        String urlStr = HEADER + SettingActivity.getIpAddress() + ":" + PORT + CONFIG_DIR;
        HttpTask task = new HttpTask(HttpTask.HTTP_METHOD.post, urlStr, sendXMLStr, READ_TIMEOUT, CONNECT_TIMEOUT, this);
        task.execute();
    }

    /**
     * Runs when HttpTask finishes. GET replies go to the receive handler and POST replies go to
     * the send handler, and each of those then switches on messageCode.
     */
    @Override
    public void onPostExecute(HttpTask.HTTP_METHOD method, HttpComm.HttpResponse httpResponse) {
        switch (method) {
            case get:
                onReceivePostExecute(httpResponse);
                break;

            case post:
                onSendPostExecute(httpResponse);
                break;
        }
    }

    /**
     * HTTP受信メッセージの終了処理を行う。
     *
     * @param httpResponse HTTPレスポンス情報
     */
    private void onReceivePostExecute(HttpComm.HttpResponse httpResponse) {
        RESPONSE_CODE responseCode;

        // A non-200 reply has its body cleared, so listeners see null for every failure, timeouts
        // and exceptions included. Without this step they would get the empty string that getProc
        // leaves.
        if (httpResponse.statusCode != HttpComm.STATUS_CODE_OK) {
            httpResponse.dataStr = null;
        }

        switch (messageCode) {
            case get_message_logging_mode:
                // A body is classified by its prefix; for example, "ready" gives ok_ready. A null
                // body means failure and becomes error_refused_network_set, which yields the
                // bad-network message. An empty 200 body is not null, so it counts as ok_other.
                if (httpResponse.dataStr != null) {
                    responseCode = analyzeResponseMessageOk(httpResponse.dataStr);
                } else {
                    responseCode = analyzeResponseMessageError(httpResponse.dataStr);
                }
                listener.endGetLoggingMode(httpResponse.dataStr, getMessageString(responseCode, messageCode));
                break;

            case get_message_record_line:
                // The raw body, or null on failure, is passed on unparsed together with the
                // constructor's context.
                listener.endGetAutoLapData(httpResponse.dataStr, context);
                break;

            default:
                break;
        }
    }

    /**
     * HTTP送信メッセージの終了処理を行う。
     *
     * @param httpResponse HTTPレスポンス情報
     */
    private void onSendPostExecute(HttpComm.HttpResponse httpResponse) {
        RESPONSE_CODE responseCode;

        switch (messageCode) {
            case send_message_logging_mode:
                // POST replies carry no body, so success always classifies as ok_other, which
                // gives the mode-setting message. Any other status classifies as
                // error_refused_network_set, which gives the bad-network message.
                if (httpResponse.statusCode == HttpComm.STATUS_CODE_OK) {
                    responseCode = analyzeResponseMessageOk(null);
                } else {
                    responseCode = analyzeResponseMessageError(null);
                }
                listener.endPostLoggingMode(getMessageString(responseCode, messageCode));
                break;

            case send_message_record_line:
                // Only the status matters here. It is true exactly for 200, which excludes
                // timeouts (408) and exceptions (-1).
                boolean isRet = httpResponse.statusCode == HttpComm.STATUS_CODE_OK;
                listener.endPostAutoLapData(isRet, context);
                break;

            default:
                break;
        }
    }

    /**
     * 通信結果応答に対するメッセージを取得する。
     *
     * @param responseCode 通信結果応答
     * @param messageCode  メッセージ情報
     * @return 通信結果応答メッセージ
     */
    private String getMessageString(RESPONSE_CODE responseCode, MESSAGE_CODE messageCode) {
        String messageString = null;

        // Only ok_other and error_refused_network_set produce text; every other code returns null.
        // ok_other gives text only for the two logging-mode requests.
        switch (responseCode) {
            case ok_running:
                break;
            case ok_ready:
                break;
            case ok_no_free_memory:
                break;
            case ok_memorycard_is_not_inserted:
                break;
            case ok_not_ready:
                break;
            case ok_other:
                switch (messageCode) {
                    case get_message_logging_mode:
                        messageString = context.getString(R.string.msg_modereceive_ok);
                        break;
                    case send_message_logging_mode:
                        messageString = context.getString(R.string.msg_modesetting_ok);
                        break;
                    default:
                        break;
                }
                break;
            case error_refused_network_set:
                messageString = context.getString(R.string.errmsg_bad_network);
                break;
            case error_refused_other:
                break;
        }

        return messageString;
    }

    /**
     * 通信結果応答を取得する。
     *
     * @param responseStr レスポンス文字列
     * @return 通信結果応答メッセージ
     */
    private RESPONSE_CODE analyzeResponseMessageError(String responseStr) {
        RESPONSE_CODE responseCode = RESPONSE_CODE.error_refused_other;

        // Both callers pass null, so this returns error_refused_network_set. A non-null body would
        // give error_refused_other.
        if (responseStr == null) {
            responseCode = RESPONSE_CODE.error_refused_network_set;
        } else {
            responseCode = RESPONSE_CODE.error_refused_other;
        }

        return responseCode;
    }

    /**
     * 通信結果応答を取得する。
     *
     * @param responseStr レスポンス文字列
     * @return 通信結果応答メッセージ
     */
    private RESPONSE_CODE analyzeResponseMessageOk(String responseStr) {
        // indexOf(...) == 0 tests for a prefix, so "running 3" gives ok_running. A body starting
        // "not ready" does not start with "ready", so it still reaches its own branch. Null, empty
        // text and text that matches no prefix all give ok_other.
        RESPONSE_CODE responseCode = RESPONSE_CODE.ok_other;

        if (responseStr == null) {
            responseCode = RESPONSE_CODE.ok_other;
        } else if (responseStr.isEmpty()) {
            responseCode = RESPONSE_CODE.ok_other;
        } else if (responseStr.indexOf("running") == 0) {
            responseCode = RESPONSE_CODE.ok_running;
        } else if (responseStr.indexOf("ready") == 0) {
            responseCode = RESPONSE_CODE.ok_ready;
        } else if (responseStr.indexOf("no free memory") == 0) {
            responseCode = RESPONSE_CODE.ok_no_free_memory;
        } else if (responseStr.indexOf("memory card is not inserted") == 0) {
            responseCode = RESPONSE_CODE.ok_memorycard_is_not_inserted;
        } else if (responseStr.indexOf("not ready") == 0) {
            responseCode = RESPONSE_CODE.ok_not_ready;
        } else {
            responseCode = RESPONSE_CODE.ok_other;
        }

        return responseCode;
    }

    /**
     * Receives the outcome of each request from AsyncTask.onPostExecute. The context passed to the
     * record-line callbacks is the one given to the constructor.
     */
    public interface CommunicationManagerListener {
        /**
         * Lioの動画ﾛｸﾞ録画のモード取得処理終了後に通知される。
         *
         * @param modeStr 取得動画ﾛｸﾞ録画モード
         * @param sendStr 実行結果メッセージ
         */
        void endGetLoggingMode(String modeStr, String sendStr);

        /**
         * Lioの動画ﾛｸﾞ録画のモード設定処理終了後に通知される。
         *
         * @param sendStr 実行結果メッセージ
         */
        void endPostLoggingMode(String sendStr);

        /**
         * Lioの記録ライン取得処理終了後に通知される。
         *
         * @param recLineStr 取得記録ライン
         * @param context 描画用コンテキスト
         */
        void endGetAutoLapData(String recLineStr, Context context);

        /**
         * Lioのオートラップ設定処理終了後に通知される。
         *
         * @param isSendSuccess 正常に設定できた場合true
         * @param context 描画用コンテキスト
         */
        void endPostAutoLapData(boolean isSendSuccess, Context context);
    }
}
