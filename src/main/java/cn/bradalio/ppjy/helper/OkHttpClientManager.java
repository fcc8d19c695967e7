/*
 * Sends GET, form POST and multipart upload requests through one shared OkHttpClient and hands the
 * results to a ResultCallback on the main thread. Every request passes through a network
 * interceptor that attaches the last session cookie the server set and records any new one, so all
 * calls share one session. Each public method builds a Request, optionally tagged for cancelTag,
 * and passes it to deliver. deliver runs the call asynchronously and turns both transport errors
 * and non-2xx status codes into onError.
 */
package cn.bradalio.ppjy.helper;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 网络请求，回调在主线程执行。
 * 会话：服务器最后一次设置的cookie随每个请求发送，不区分域名（各域名是同一个后台）。
 */
public class OkHttpClientManager {
	private static final OkHttpClient mOkHttpClient = new OkHttpClient();
	private static final UploadDelegate mUploadDelegate = new UploadDelegate();
	/** 会话cookie，如 sid=abc */
	private static volatile String sessionCookie;

	static {
		mOkHttpClient.networkInterceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				if (sessionCookie != null) {
					request = request.newBuilder().header("Cookie", sessionCookie).build();
				}
				Response response = chain.proceed(request);
				List<String> cookies = response.headers("Set-Cookie");
				if (!cookies.isEmpty()) {
					// Only the first Set-Cookie header counts, and only its text before the first
					// ';': "sid=abc; Path=/" stores "sid=abc", replacing the previous session. The
					// field is volatile because OkHttp worker threads write it while other calls
					// read it.
					sessionCookie = cookies.get(0).split(";")[0];
				}
				return response;
			}
		});
	}

	public static void getAsyn(String url, ResultCallback<String> callback) {
		getAsyn(url, callback, null);
	}

	public static void getAsyn(String url, ResultCallback<String> callback, String tag) {
		Request request = new Request.Builder().url(url).tag(tag).build();
		deliver(request, callback);
	}

	public static void postAsyn(String url, Param[] params, ResultCallback<String> callback) {
		postAsyn(url, params, callback, null);
	}

	public static void postAsyn(String url, Param[] params, ResultCallback<String> callback, String tag) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		// params must not be null, or this loop throws NullPointerException; pass an empty array
		// for a body with no fields.
		for (Param param : params) {
			builder.add(param.key, param.value);
		}
		Request request = new Request.Builder().url(url).post(builder.build()).tag(tag).build();
		deliver(request, callback);
	}

	public static void cancelTag(String tag) {
		mOkHttpClient.cancel(tag);
	}

	public static UploadDelegate getUploadDelegate() {
		return mUploadDelegate;
	}

	private static void deliver(Request request, final ResultCallback<String> callback) {
		// A Handler on the main looper moves both outcomes from OkHttp's worker thread onto the UI
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Request request, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(request, e);
					}
				});
			}

			@Override
			public void onResponse(final Response response) {
				try {
					// A non-2xx status closes the body and becomes an IOException such as "HTTP
					// 404", which the catch below routes to onError.
					if (!response.isSuccessful()) {
						response.body().close();
						throw new IOException("HTTP " + response.code());
					}
					// The whole body is read here on the worker thread, so the main-thread
					// callback only receives the finished String; a read error also lands in the
					// catch.
					final String body = response.body().string();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body);
						}
					});
				} catch (IOException e) {
					// Calling onFailure directly reuses its main-thread posting, so the callback
					// sees a bad status or a failed read the same way as a network error.
					onFailure(response.request(), e);
				}
			}
		});
	}

	/**
	 * 上传文件（multipart表单）
	 */
	public static class UploadDelegate {
		public void postAsyn(String url, String fileKey, File file, Param[] params, ResultCallback<String> callback,
				String tag) {
			// Text fields are added first, then the file part named fileKey with the file's name
			// and a generic binary content type; params must not be null here either.
			MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
			for (Param param : params) {
				builder.addFormDataPart(param.key, param.value);
			}
			builder.addFormDataPart(fileKey, file.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), file));
			Request request = new Request.Builder().url(url).post(builder.build()).tag(tag).build();
			deliver(request, callback);
		}
	}

	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
