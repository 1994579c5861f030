/*
 * Wraps one HttpURLConnection. A caller sets timeouts and headers, calls connect once with a
 * method name, calls allocateBuffer, then calls readData until it returns -1, and finally calls
 * release. Exceptions are not thrown to the caller: their message is stored for getLastErrorMsg
 * and the connection is released, so a failure shows up as a -1 read.
 */
package com.aliyun.maliang.android.libresin.common;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResinNetworkConnector {
    private String mUrl;

    private Map<String, String> mHeaders = new HashMap<>();
    private Map<String, String> mResponseHeaders = new HashMap<>();
    /**
     * Milliseconds, as HttpURLConnection expects: 5 seconds to connect and 30 seconds per read by
     * default.
     */
    private int mConnectTimeout = 5000;
    private int mReadTimeout = 30000;
    private HttpURLConnection mUrlConnection;
    private int mResponseCode;
    private InputStream mInputStream;
    private byte[] mBuffer;

    private int mLastReadSize;
    private String mLastErrorMsg;


    public ResinNetworkConnector(String url) {
        mUrl = url;
    }

    public void setConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        mReadTimeout = timeout;
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public String getResponseHeader(String key) {
        return mResponseHeaders.get(key);
    }

    /**
     * Timeouts and headers must be set before this call; later changes do not reach this
     * connection.
     */
    public void connect(String method) {
        try {
            mUrlConnection = (HttpURLConnection)(new URL(mUrl)).openConnection();
            mUrlConnection.setReadTimeout(mReadTimeout);
            mUrlConnection.setConnectTimeout(mConnectTimeout);
            mUrlConnection.setRequestMethod(method);

            for (String key : mHeaders.keySet()) {
                mUrlConnection.addRequestProperty(key, mHeaders.get(key));
            }

            mUrlConnection.connect();
            // Stays 0 if an exception is thrown before this line. For a 4xx or 5xx status,
            // getInputStream below throws, so the code is kept but the stream is released.
            mResponseCode = mUrlConnection.getResponseCode();
            Map<String, List<String>> headers = mUrlConnection.getHeaderFields();
            for (String key : headers.keySet()) {
                // Only the first value of each header is kept. Lookups in getResponseHeader are
                // case-sensitive, since the keys are stored exactly as they arrive.
                mResponseHeaders.put(key, headers.get(key).size() > 0 ? headers.get(key).get(0) : "");
            }
            mInputStream = mUrlConnection.getInputStream();
        } catch (Exception e) {
            Log.e("ResinNetworkConnector", "ResinNetworkConnector#connect", e);
            onException(e);
        }
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public int readData() {
        if (null != mInputStream) {
            try {
                // Needs allocateBuffer first. read returns -1 at end of stream, and otherwise the
                // byte count, which can be smaller than the buffer.
                mLastReadSize = mInputStream.read(mBuffer, 0, mBuffer.length);
            } catch (IOException e) {
                Log.e("ResinNetworkConnector", "ResinNetworkConnector#readData", e);
                onException(e);
                mLastReadSize = -1;
            }
        } else {
            mLastReadSize = -1;
        }
        return mLastReadSize;
    }

    public byte[] allocateBuffer(int bufferSize) {
        // The buffer is reused when the size matches: two calls with 8192 return the same array,
        // while a call with 4096 replaces it.
        if (null == mBuffer || mBuffer.length != bufferSize) {
            mBuffer = new byte[bufferSize];
        }
        return mBuffer;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    private void onException(Exception e) {
        // Called from both connect and readData; release runs after storing the message, so later
        // reads return -1.
        mLastErrorMsg = e.getMessage();
        release();
    }

    public String getLastErrorMsg() {
        return mLastErrorMsg;
    }

    /**
     * Both fields are set to null after closing, so a second call does nothing.
     */
    public void release() {
        if (null != mInputStream) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                // 不处理，无所谓
            } finally {
                mInputStream = null;
            }
        }
        if (null != mUrlConnection) {
            mUrlConnection.disconnect();
            mUrlConnection = null;
        }
    }
}
