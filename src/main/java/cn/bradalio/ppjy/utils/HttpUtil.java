/*
 * Runs one blocking HTTP request with the Apache client and returns the response entity for the
 * caller to read, for example with EntityUtils.toString. An int picks GET or POST. A session
 * cookie is carried across calls in a static field. After every response, the first Set-Cookie
 * header, if there is one, replaces the stored value. Every later request sends the stored value
 * back in a Cookie header.
 */
package cn.bradalio.ppjy.utils;

import android.util.Log;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpUtil {
	//以get方式请求
	public static final int GET = 0;
	//以post方式请求
	public static final int POST = 1;
	/**
	 * Holds only the name=value part of the cookie and is shared by every caller in the process.
	 */
	private static String SESSIONID = null;	//服务端传过来的Session id

	/**
	 * 执行http请求
	 * @param method	以get还是post方式请求
	 * @param uri	请求地址
	 * @param params	请求参数
	 */
	public static HttpEntity get(int method,String uri, List<NameValuePair> params) throws Exception {
		//创建一个默认的http请求客户端
		HttpClient client = new DefaultHttpClient();
		HttpResponse resp = null;//服务器返回的参数值
		switch (method) {
		case GET:
			// GET ignores params, so any query values must already be in uri.
			HttpGet get = new HttpGet(uri);
			//http get请求创建成功

			get.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			get.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

			if(SESSIONID != null)
			{
				Log.e("TAG","POST setHeader:SESSION");
				get.setHeader("Cookie", SESSIONID);
			}
			resp = client.execute(get);
			break;
		case POST:
			HttpPost post = new HttpPost(uri);
			//http post请求创建成功

			post.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			// When params is null, the POST is sent with no body.
			if (params != null) {
				// Fields are form-encoded in UTF-8. For example, phone=123 and role=0 become
				// "phone=123&role=0".
				HttpEntity entity = new UrlEncodedFormEntity(params,"utf-8");
				post.setEntity(entity);
			}
			post.setHeader("Content-Type","application/x-www-form-urlencoded");
			if(SESSIONID != null)
			{
				Log.e("TAG","POST setHeader:SESSION");
				post.setHeader("Cookie",SESSIONID);
			}
			resp = client.execute(post);
			break;
		default:
			break;
		}
		appendCookie(resp);
		return resp.getEntity();
	}

	// 保存服务端返回的 Set-Cookie 中的会话标识
	private static void appendCookie(HttpMessage httpMessage) {
		Header header = httpMessage.getFirstHeader("Set-Cookie");
		if(header != null)
		{
			// For example, "sid=abc; Path=/; HttpOnly" becomes "sid=abc". Everything after the
			// first semicolon is dropped, and only the first Set-Cookie header is read.
			SESSIONID = header.getValue().split(";")[0];
		}
	}
}
