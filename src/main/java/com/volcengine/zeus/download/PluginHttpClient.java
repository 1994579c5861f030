/*
 * Sends signed plugin queries and reports request failures. getInstance lazily builds one shared
 * client with 5-second connect, read and write timeouts. executePost signs the JSON body with the
 * plugin's app key and secret, adds device, SDK and host-supplied headers, and posts it. It
 * returns the parsed JSON with the X-Tt-Logid header, or a null JSON with an empty id on failure.
 * Each kind of failure goes to ReportCenter through reportRequestError with its own status code.
 */
package com.volcengine.zeus.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.volcengine.zeus.GlobalParam;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.c.ReportCenter;
import com.volcengine.zeus.log.JsonValueUtils;
import com.volcengine.zeus.log.ZeusLogger;
import com.volcengine.zeus.util.BodyHasher;
import com.volcengine.zeus.util.DeviceUtils;
import com.volcengine.zeus.util.HmacSigner;
import com.volcengine.zeus.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件下载网络请求封装类
 */
public class PluginHttpClient {
    private final OkHttpClient httpClient;
    /**
     * volatile lets the double-checked getInstance publish a fully built client to other threads.
     */
    private static volatile PluginHttpClient instance;

    private PluginHttpClient() {
        // Initialize the OkHttpClient with a timeout
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    public static PluginHttpClient getInstance() {
        if (instance == null) {
            synchronized (PluginHttpClient.class) {
                if (instance == null) {
                    instance = new PluginHttpClient();
                }
            }
        }
        return instance;
    }

    public Pair<JSONObject, String> executePost(String url, String jsonBody, String contentType, String pkgName) {
        RequestBody body = RequestBody.create(MediaType.parse(contentType), jsonBody);
        Request.Builder builder = new Request.Builder()
                .url(url);

        String appKey = Zeus.getPlugin(pkgName).mAppKey;
        String audit = "HMAC-SHA256";
        String appSecret = Zeus.getPlugin(pkgName).mAppSecretKey;
        String xHeader = "X-Mars-Date";
        String xDate = "";
        String authSD = "";
        String canonicalReq = "";
        String sign = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        xDate = sdf.format(new Date());
        // A per-request key is derived by signing the timestamp with the app secret; the body
        // signature below uses this key, not the secret.
        final String sk = HmacSigner.sign(xDate, appSecret);

        authSD = xHeader.toLowerCase() + ";";
        // 构造canonicalReq
        canonicalReq += xHeader.toLowerCase() + ":" + xDate.replaceAll("\\s", "") + "\n";
        final String bodyHash = BodyHasher.hash(jsonBody);
        final String hashedCanonReq = bodyHash.toLowerCase();
        final String stringToSign = canonicalReq + hashedCanonReq;
        // 构造signature
        final String signClient = HmacSigner.sign(stringToSign, sk);
        sign = signClient;

        // The header reads "HMAC-SHA256
        // Credential=<appKey>,SignedHeaders=x-mars-date;,Signature=<sign>". It can be checked only
        // against the same timestamp, which is why xDate is also sent as its own header.
        String authorization = audit + " Credential="
                + appKey + ","
                + "SignedHeaders=" + authSD + ","
                + "Signature=" + sign;
        builder.addHeader("Authorization", authorization);
        builder.addHeader("X-mars-date", xDate);

        //公共header参数
        String did = DeviceUtils.getDeviceId();
        builder.addHeader("Content-Type", contentType);
        builder.addHeader("x-device-id", did);
        builder.addHeader("get-svc", "1");
        builder.addHeader("x-sdk-version", "0.0.1-beta.4200.108-rmdexso.16");

        // Host-supplied headers are added last, and entries with null values are skipped.
        Map<String, String> headerMap = GlobalParam.getInstance().getRequestHeader();
        for (final String key : headerMap.keySet()) {
            final String value = headerMap.get(key);
            if (value != null) {
                builder.addHeader(key, value);
            }
        }

        ZeusLogger.i("Zeus/download_zeus", "executePost, url: " + url + "\ndid: " + did + " sdkVersion: 0.0.1-beta.4200.108-rmdexso.16\nbody: " + jsonBody);
        Request request = builder.post(body).build();
        String respLogId = "";
        String error;
        int errorNo;
        int reportId;
        try {
            Response response = httpClient.newCall(request).execute();
            respLogId = response.header("X-Tt-Logid");
            // isSuccessful covers statuses 200 to 299. A parsed body is returned even when its
            // error_no is nonzero, after being reported, so the caller can log the server's
            // message. An empty body returns a null JSON with the log id.
            if (response.isSuccessful() && response.body() != null) {
                JSONObject responseJson = null;
                String output = response.body().string();
                if (TextUtils.isEmpty(output)) {
                    reportRequestError(ReportCenter.ReportConfig.STATUS_EMPTY_RESPONSE, respLogId, -1);
                } else {
                    // Malformed JSON throws here and is reported by the Throwable handler as an
                    // exception.
                    responseJson = new JSONObject(output);
                    // Success or fail ?
                    final int responseErrorNo = responseJson.optInt("error_no", -1);
                    if (responseErrorNo != 0) {
                        reportRequestError(ReportCenter.ReportConfig.STATUS_ERROR_NO, respLogId, responseErrorNo);
                    }
                }
                return new Pair<>(responseJson, respLogId);
            }
            if (response.body() != null) {
                response.body().close();
            }
            error = String.format("Request plugin failed! code = %s, message = %s, logid = %s", response.code(), response.message(), respLogId);
            errorNo = response.code();
            reportId = ReportCenter.ReportConfig.STATUS_HTTP_FAILED;
        } catch (Throwable e) {
            error = "Request plugin failed! " + e;
            reportId = ReportCenter.ReportConfig.STATUS_EXCEPTION;
            // The class-name hash gives each exception type a fixed code, so the same failure
            // always reports the same number; HTTP failures use the status instead, such as 503.
            errorNo = e.getClass().getName().hashCode();
        }
        ZeusLogger.w("Zeus/download_zeus", error);
        reportRequestError(reportId, respLogId, errorNo);
        return new Pair<>(null, "");
    }

    /**
     * Any exception, such as a missing service, reads as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Status and error codes go in one object and the log id in another; if toJsonValue gives
     * null, putOpt leaves that key out.
     */
    private static void reportRequestError(int reportId, String logId, int errorNo) {
        JSONObject serviceKV = new JSONObject();
        JSONObject logIdKV = new JSONObject();

        try {
            serviceKV.putOpt("status_code", JsonValueUtils.toJsonValue(reportId));
            logIdKV.putOpt("logid", JsonValueUtils.toJsonValue(logId));
            serviceKV.putOpt("error_code", JsonValueUtils.toJsonValue(errorNo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportCenter.getInstance().report(ReportCenter.EVENT_PLUGIN_REQUEST, serviceKV, null, logIdKV);
    }
}
