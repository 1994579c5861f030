/*
 * Runs HTTP requests on a growing pool of background threads and reports each request's headers
 * and body to native code through callbacks posted to the main looper. startRequest records the
 * request in an id map, appends it to a queue guarded by the manager's monitor, wakes waiting
 * workers, adds a worker when needed and can arm a timer that aborts the request. Each worker
 * takes requests from the queue, runs the connection, and posts a finish callback that removes the
 * request from the map. Abort flags are shared across threads and polled by the worker between
 * blocking steps. The map has no lock; it is touched in the public methods and in runnables run on
 * the main looper.
 */
package com.soltevio.io;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HTTP request manager.
 */
public class NvWebProtocalRequestManager {
	private static final String TAG = "Http Request Manager";
	private static final int ERROR_OK = 0;
	private static final int ERROR_UNKNOWN = 1;
	private static final int ERROR_NETWORK = 2;
	private static final int ERROR_TIMEOUT = 3;
	private static final int ERROR_ABORTED = 4;
	private static final int m_connectionTimeoutMs = 30000; // 30 seconds in milliseconds.
	private static final int m_connectionReadTimeoutMs = 10000; // 10 seconds in milliseconds.
	/**
	 * Kept short so the body loop wakes often enough to poll the abort flag.
	 */
	private static final int m_bodyReadTimeoutMs = 30; // Timeout for 30 millisecond.
	/**
	 * Divided by the 30 ms read timeout this allows 333 consecutive read timeouts, about 10
	 * seconds with no data, before giving up.
	 */
	private static final int m_bodyReadRealTimeoutMs = (10 * 1000); // Real timeout, milliseconds.
	
	/**
	 * Holds one request's inputs and its accumulated response; the two flags are atomic because
	 * the timer thread, abort calls and the worker all reach them.
	 */
	class Request {
		public long m_id;
		public String m_urlStr;
		public String m_requestMethod;
		public Map<String, String> m_requestHeaderMap;
		public byte[] m_requestBody;
		public int m_responseCode = 0;
		public byte[] m_responseData = null;
		public int m_responseDataSizeInBytes = 0;
		public TimerTask m_timerTask = null;
		public AtomicBoolean m_aborted = new AtomicBoolean(false);
		public AtomicBoolean m_expired = new AtomicBoolean(false);
	}
	
	class Worker extends Thread {
		/**
		 * Read by startRequest to decide whether an idle worker exists; set only while a request
		 * is being processed.
		 */
		public AtomicBoolean m_working = new AtomicBoolean(false);
		
		@Override
		public void run() {
			while(true) {
				Request req = null;
				synchronized (NvWebProtocalRequestManager.this) {
					// Checked under the same monitor that release uses when it sets the flag and
					// calls notifyAll, so a worker either sees the flag here or is already waiting
					// and gets woken.
					if (m_exiting.get())
						break;
					
					if (!m_requestQueue.isEmpty()) {
						req = m_requestQueue.remove(0);
					}
					else {
						try {
							NvWebProtocalRequestManager.this.wait();
						} catch (InterruptedException e) {
							Log.w(TAG, "" + e.getMessage());
							break;
						}
					}
				}
				// An empty wake-up loops back to recheck the exit flag and the queue.
				if (req == null)
					continue;
				
				m_working.set(true);
				final int ret = ProcessRequest(req);
				m_working.set(false);
				
				// A plain abort sends no finish callback because the request has already left the
				// map; a timeout still reports ERROR_TIMEOUT.
				if (ret != ERROR_ABORTED) {
					final Request request = req;
					m_handler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main looper, after any header callback this worker
							// posted earlier, because the handler runs posts in order.
							Request sameReq = m_requestMap.remove(request.m_id);
							if (sameReq == null) {
								Log.e(TAG, "Remove a non-exist request! id=" + request.m_id);
							}
							
							if (request.m_timerTask != null) {
								request.m_timerTask.cancel();
								request.m_timerTask = null;
							}
							
							// Call native.
							nativeRequestFinished(m_managerId, request.m_id, ret, 
									request.m_responseData, request.m_responseDataSizeInBytes);
						}
					});
				}
			}
		}
		
		/**
		 * Returns one of the ERROR_ codes; abort is only seen by polling, so it is checked before
		 * connecting, after connecting, after writing and on each body read.
		 */
		private int ProcessRequest(Request req) {
			if (req.m_aborted.get()) {
				if (req.m_expired.get())
					return ERROR_TIMEOUT;
				else
					return ERROR_ABORTED;
			}
			
			HttpURLConnection conn = null;
			boolean connected = false;
			try {
				// Establish connection.
				URL url = new URL(req.m_urlStr);
				conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod(req.m_requestMethod);
				
				// Additional stuff.
				if (req.m_requestBody != null) {
					// A body is sent only for POST or PUT; with other methods reqData is ignored.
					if (req.m_requestMethod.equals("POST") || req.m_requestMethod.equals("PUT"))
						conn.setDoOutput(true);
				}
				
				// Set headers.
				if (req.m_requestHeaderMap != null) {
					for (Map.Entry<String, String> line : req.m_requestHeaderMap.entrySet()) {
						conn.setRequestProperty(line.getKey(), line.getValue());
					}
				}
				
				conn.setConnectTimeout(m_connectionTimeoutMs);
				conn.setReadTimeout(m_connectionReadTimeoutMs);
				conn.connect();
				
				// Connected.
				connected = true;
				
				if (req.m_aborted.get()) {
					if (req.m_expired.get())
						return ERROR_TIMEOUT;
					else
						return ERROR_ABORTED;
				}
				
				// Write output if required.
				if (conn.getDoOutput()) {
					conn.getOutputStream().write(req.m_requestBody);
					if (req.m_aborted.get()) {
						if (req.m_expired.get())
							return ERROR_TIMEOUT;
						else
							return ERROR_ABORTED;
					}
				}
				
				// Fetch headers.
				req.m_responseCode = conn.getResponseCode();
				// Builds "Key:value\r\n" lines using only the first value of each key, e.g.
				// Content-Type with [text/html] gives "Content-Type:text/html\r\n"; entries with a
				// null or empty key are skipped.
				String headers = "";
				Set<Map.Entry<String, List<String>>> set = conn.getHeaderFields().entrySet();
				Iterator<Map.Entry<String, List<String>>> it = set.iterator();
				while(it.hasNext()) {
					Map.Entry<String, List<String>> entry = it.next();
					String key = entry.getKey();
					if (key == null || key.isEmpty())
						continue;
					
					List<String> value = entry.getValue();
					headers += key;
					headers += ":";
					headers += value.get(0);
					headers += "\r\n";
				}
				final String allHeaders = headers;
				
				// Call callback.
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						// Posted before the body is read, so native code sees the status and
						// headers first.
						nativeHeaderReady(m_managerId, req.m_id, req.m_responseCode, allHeaders);
					}
				});
				
				// Read the response body.
				conn.setReadTimeout(m_bodyReadTimeoutMs);
				// The short read timeout set above turns each read into a poll of about 30 ms.
				InputStream inputStream = conn.getInputStream();
				// The body is gathered in 128 KiB chunks; each read fills the rest of the current
				// chunk.
				int bufSize = 128*1024;
				byte[] buffer = new byte[bufSize];
				int offset = 0;
				int timeoutCount = 0;
				while(true) {
					if (req.m_aborted.get()) {
						if (req.m_expired.get())
							return ERROR_TIMEOUT;
						else
							return ERROR_ABORTED;
					}
					
					int sizeRead;
					try {
						sizeRead = inputStream.read(buffer, offset, bufSize - offset);
						// Any successful read resets the count, so only an unbroken stretch of
						// silence ends the request.
						timeoutCount = 0;
					}
					catch(SocketTimeoutException ste) {
						timeoutCount++;
						// E.g. the 334th timeout in a row makes 334 > 10000 / 30 = 333 and returns
						// ERROR_NETWORK.
						if (timeoutCount > (m_bodyReadRealTimeoutMs / m_bodyReadTimeoutMs)) {
							Log.e(TAG, "Read timeout!");
							return ERROR_NETWORK;
						}
						else
							continue;
					}
					
					// End of stream: a partly filled chunk is flushed before finishing.
					if (sizeRead < 0) {
						// All read.
						if (offset > 0)
							appendResponseData(req, buffer, offset);
						break;
					}
					
					offset += sizeRead;
					if (offset >= bufSize) {
						// Buffer is full. Append it to the response data.
						appendResponseData(req, buffer, offset);					
						// A fresh array is needed because appendResponseData may keep the full one
						// as the response itself.
						buffer = new byte[bufSize];
						offset = 0;
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "" + e.getMessage());
				e.printStackTrace();
				// Connection, write and read failures all map to ERROR_NETWORK; other exceptions
				// map to ERROR_UNKNOWN.
				return ERROR_NETWORK;
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
				e.printStackTrace();
				return ERROR_UNKNOWN;
			} finally {
				// Close the connection once it has been established.
				if (connected && conn != null) {
					// Disconnect runs only if connect returned, including on the early abort
					// returns.
					try {
						conn.disconnect();
					} catch (Exception e) {
					}
				}
			}
			
			return ERROR_OK;
		}
	}
	
	private long m_managerId;
	private int m_maxWorkerNum;
	/**
	 * All native callbacks and timed aborts run on the main thread through this handler.
	 */
	private Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first request that has a timeout.
	 */
	private Timer m_timer = null;
	private AtomicBoolean m_exiting = new AtomicBoolean(false);
	/**
	 * Guarded by the manager's monitor, which workers also wait on.
	 */
	private ArrayList<Request> m_requestQueue = new ArrayList<Request>();
	private Map<Long, Request> m_requestMap = new HashMap<Long, Request>();
	
	private ArrayList<Worker> m_workers = new ArrayList<Worker>();
	
	public NvWebProtocalRequestManager(long managerId, int maxWorkerNum) {
		m_managerId = managerId;
		// Clamped so at least one worker can exist, e.g. 0 becomes 1.
		m_maxWorkerNum = Math.max(maxWorkerNum, 1);
	}
	
	/**
	 * Concatenates chunks; e.g. a first chunk of 131072 bytes is stored as-is, then a final
	 * 1000-byte chunk makes a new 132072-byte array.
	 */
	private void appendResponseData(Request req, byte[] newData, int newDataSize) {
		// Append response body.
		if (req.m_responseData == null) {
			// Just copy reference of response data.
			// No need to copy data again. Saving memory and time.
			req.m_responseData = newData;
			req.m_responseDataSizeInBytes = newDataSize;
		}
		else {
			// Concatenate the old and new response data.
			byte[] oldData = req.m_responseData;
			int oldDataSize = req.m_responseDataSizeInBytes;
			int totalSize = oldDataSize + newDataSize;
			req.m_responseData = new byte[totalSize];
			System.arraycopy(oldData, 0, req.m_responseData, 0, oldDataSize);
			System.arraycopy(newData, 0, req.m_responseData, oldDataSize, newDataSize);
			req.m_responseDataSizeInBytes = totalSize;
		}
	}
	
	/**
	 * abortedByUser is false for timer aborts, where the request may already have finished, so a
	 * missing id is not logged then.
	 */
	private void doAbortRequest(long reqId, boolean abortedByUser) {
		Request req = m_requestMap.get(reqId);
		if (req == null) {
			if (abortedByUser)
				Log.e(TAG, "Failed to find request! id=" + reqId);
			return;
		}
		// Set first so a worker already running this request stops at its next poll.
		req.m_aborted.set(true);
		
		// Stop timer.
		if (req.m_timerTask != null) {
			req.m_timerTask.cancel();
			req.m_timerTask = null;
		}
		
		// Remove it from queue.
		synchronized(this) {
			// A request still queued is never processed, so it gets no callbacks.
			m_requestQueue.remove(req);
		}
		
		m_requestMap.remove(reqId);
	}
	
	/**
	 * Abort an existing request.
	 * @param reqId Request ID.
	 */
	public void abortRequest(long reqId) {
		doAbortRequest(reqId, true);
	}
	
	/**
	 * Release resources.
	 */
	public void release() {
		// Clear all requests.
		while(!m_requestMap.isEmpty()) {
			// A new iterator each round avoids changing the map while iterating; each abort
			// removes one entry, so the loop ends.
			Map.Entry<Long, Request> en = m_requestMap.entrySet().iterator().next();
			abortRequest(en.getKey());
		}
		
		// Wake up and terminate all working threads.
		synchronized(this) {
			m_exiting.set(true);
			m_requestQueue.clear();
			notifyAll();
		}
		
		// Wait until all terminated.
		for(Worker working : m_workers) {
			try {
				// A worker blocked in connect or write only returns when that call ends, so this
				// can wait up to the connect timeout.
				working.join();
			} catch (InterruptedException e) {
				Log.w(TAG, "" + e.getMessage());
			}
		}
		m_workers.clear();
		
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	/**
	 * Start a new HTTP request.
	 * @param reqId ID of the request, must be unique.
	 * @param url Request URL.
	 * @param method Request method.
	 * @param headers Request headers. Key-value pairs. May be null.
	 * @param reqData Request body for POST or PUT method. May be null.
	 * @param hangingTimeMs Timeout in millisecond. Set to 0 means no timeout.
	 * @return Returns true if succeed, or false if a request with the same ID already exists.
	 */
	public boolean startRequest(long reqId, String url, String method, 
			Map<String, String> headers, byte[] reqData, 
			long hangingTimeMs) {
		// Create request.
		final Request req = new Request();
		req.m_id = reqId;
		req.m_urlStr = url;
		req.m_requestMethod = method;
		req.m_requestHeaderMap = headers;
		req.m_requestBody = reqData;
		// The new request is discarded on a duplicate id, and the existing request is left alone.
		if (m_requestMap.containsKey(reqId)) {
			Log.e(TAG, "Request already exists! id=" + reqId);
			return false;
		}
		m_requestMap.put(reqId, req);
		
		// Push to request queue.
		synchronized(this) {
			m_requestQueue.add(req);
			notifyAll();
		}
		
		// Wake up or add worker.
		boolean needNewWorker = false;
		// A worker is added when there are none, or when the pool is under the limit and every
		// worker is busy; e.g. with a limit of 2 and one busy worker, a second starts.
		if (m_workers.isEmpty()) {
			// No worker, create one.
			needNewWorker = true;
		}
		else if (m_workers.size() < m_maxWorkerNum){
			// Find a worker that isn't working.
			boolean exist = false;
			for(Worker worker : m_workers) {
				if (!worker.m_working.get()) {
					exist = true;
					break;
				}
			}
			needNewWorker = !exist;
		}
		
		// Add worker if required.
		if (needNewWorker) {
			Worker worker = new Worker();
			worker.start();
			m_workers.add(worker);
			
			Log.d(TAG, "Worker number grows to " + m_workers.size());
		}
		
		// Check timing out.
		if (hangingTimeMs != 0) {
			if (m_timer == null)
				m_timer = new Timer();
			// The timer thread only sets the expired flag and posts the abort, so the map is
			// touched on the main looper.
			req.m_timerTask = new TimerTask() {
				@Override
				public void run() {
					req.m_expired.set(true);
					m_handler.post(new Runnable() {
						@Override
						public void run() {
							doAbortRequest(req.m_id, false);
						}
					});
				}
			};
			// One-shot; cancelled when the request finishes or is aborted.
			m_timer.schedule(req.m_timerTask, hangingTimeMs);
		}
		return true;
	}

	/**
	 * Both natives are called only from runnables posted to the main looper handler.
	 */
	private native void nativeHeaderReady(long managerId, long requestId, int responseCode, String headers);
	private native void nativeRequestFinished(long managerId, long requestId, int returnCode,
			byte[] responseData, int responseDataSizeInBytes);
}
