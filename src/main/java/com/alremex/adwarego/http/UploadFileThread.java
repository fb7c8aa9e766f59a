/*
 * Uploads files on a background thread, with an optional JSON string in the form field
 * "paramData", then reports to an OnHttpLinstener through a shared Handler. As in JsonRunnable, a
 * reply succeeds only when "result" equals "1"; the listener then gets code 0 and the raw reply,
 * and other outcomes pass code -1. Unlike JsonRunnable, it still sends when params is null,
 * posting only the files.
 */
package com.alremex.adwarego.http;

import android.os.Handler;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.tools.L;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileThread implements Runnable {
	private String url;
	private String params;
	private Map<String, File> files;

	public UploadFileThread(String url, String params, Map<String, File> files, OnHttpLinstener onHttpLinstener) {
		this.onHttpLinstener = onHttpLinstener;
		this.params = params;
		this.files = files;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getContext())) {
				onFail(-1, "网络不可用");
			} else {
				L.e("url----->" + url);
				L.e("params-->" + (params != null ? params : "") + (files != null ? files.toString() : ""));
				Map<String, String> paramsMap = new HashMap<String, String>();
				if (params != null) {

					paramsMap.put("paramData", params);
				}
				String json = HttpRequest.uploadFile(url, paramsMap, files);
				if (json == null) {
					onFail(-1, "请求失败");
				} else {
					L.e("返回信息---->" + json);
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.has("result")) {
						String resultStr = jsonObject.getString("result");
						if ("1".equals(resultStr)) {
							onSuccess(0, json);
						} else {
							if (jsonObject.has("description")) {
								String description = jsonObject.getString("description");
								onFail(-1, description);
							} else {
								onFail(-1, "请求失败");
							}

						}
					} else {
						// A reply without a "result" key gets the generic message here, not a
						// parse-error message.
						onFail(-1, "请求失败");
					}
				}
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it must be caught before the
			// IOException clause to compile; exceptions of other types are not caught here.
			e.printStackTrace();
			onFail(-1, "请求失败");
		} catch (JSONException e) {
			e.printStackTrace();
			onFail(-1, "请求失败");
		} catch (IOException e) {
			e.printStackTrace();
			onFail(-1, "请求失败");
		}

	}

	private OnHttpLinstener onHttpLinstener;

	/**
	 * Created with no Looper argument, so it binds to the Looper of whichever thread initializes
	 * this class; that thread must have a Looper, and the callbacks run on it.
	 */
	private static Handler handler = new Handler();

	/**
	 * The message is passed on unchanged, so an empty server description reaches the listener as
	 * an empty string.
	 */
	private void onFail(final int code, final String error) {
		if (onHttpLinstener != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					onHttpLinstener.onFail(code, error);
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
