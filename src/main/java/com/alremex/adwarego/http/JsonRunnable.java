/*
 * Posts a JSON string as the single form field "paramData" on a worker thread and reports the
 * outcome to an OnHttpLinstener on the main thread. A reply counts as success only when its
 * "result" value equals "1"; the listener then gets code 0 and the whole raw reply. Every other
 * outcome reports code -1 with a message.
 */
package com.alremex.adwarego.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.tools.L;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonRunnable implements Runnable {

	private String url;
	private OnHttpLinstener onHttpLinstener;
	private String params;

	public JsonRunnable(String url, String params, OnHttpLinstener onHttpLinstener) {
		this.url = url;
		this.onHttpLinstener = onHttpLinstener;
		this.params = params;
	}

	@Override
	public void run() {
		L.e("URL:"+url);
		if (params != null) {
			L.e("params-->" + params);
		}
		try {
			// When params is null, no request is sent and the listener is never called.
			if (params != null) {
				if (!NetworkUtil.isNetworkAvailable(MyApplication.getContext())) {
					onFail(-1, "网络不可用");
				} else {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("paramData", params);
					String result = HttpRequest.doPost(url, paramsMap);
					L.e("返回信息---->" + result);
					if (result == null) {
						onFail(-1, "请求失败");
					} else {
						JSONObject json = new JSONObject(result);
						if (json.has("result")) {
							String resultStr = json.getString("result");
							if ("1".equals(resultStr)) {
								onSuccess(0, result);

							} else {
								if (json.has("description")) {
									String description = json.getString("description");
									onFail(-1, description);
								} else {
									onFail(-1, "请求失败");
								}
							}
						} else {
							onFail(-1, "json格式解析出错");
						}
					}
				}

			}
		} catch (Exception e) {
			// Network, HTTP and JSON parse errors all end up here and become the generic failure
			// message.
			e.printStackTrace();
			onFail(-1, "请求失败");
		}
	}

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whatever thread runs the
	 * request.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	private void onFail(final int code, String error) {
		final String result;
		// A null or empty message, such as an empty server description, is replaced by the generic
		// one.
		if (TextUtils.isEmpty(error)) {
			result = "请求失败";
		} else {
			result = error;
		}
		if (onHttpLinstener != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					onHttpLinstener.onFail(code, result);
				}
			});
		}
	}

	private void onSuccess(final int code, final String result) {
		if (onHttpLinstener != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					onHttpLinstener.onSuccess(code, result);
				}
			});
		}
	}
}
