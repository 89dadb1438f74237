/*
 * Builds and runs HTTP requests for the app with the Apache HttpClient, using a new client with
 * fixed timeouts for every call. GET requests add AES-encrypted query parameters through
 * makeGetURL. POST requests prefix the path with a base URL from a system property and AES-encrypt
 * every form value. Every request goes through returnHttpBackInfo, which hands back the response
 * entity only for 200 or 206 and null otherwise. entity2String then reads the body and
 * AES-decrypts it to plain text.
 */
package com.peltevia.xproject.net;

import android.content.Context;
import android.os.Build;

import com.peltevia.xproject.common.AES;
import com.peltevia.xproject.common.CommonMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

/**
 * 网络访问实现
 */
public class HttpHelper {
	// 客户端
	private static HttpClient mHttpClient;

	/**
	 * 初始化客户端
	 * @return HttpClient
	 */
	public static HttpClient initHttpClient() {
		// A new client is built for each request, with a 5-second connect timeout and a 10-second
		// socket read timeout.
		HttpParams httpParameters = new BasicHttpParams();
		// 超时设置
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);// 连接超时
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);// 请求超时
		HttpClient client = new DefaultHttpClient(httpParameters);
		return client;
	}

	/**
	 * Get请求
	 * @param url
	 * @param params
	 * @param context
	 * @return
	 */
	public static HttpEntity getInfoByGet(String url,
			Map<String, Object> params,Context context)
			throws ClientProtocolException, IOException {
		HttpClient client = initHttpClient();
		// 请求参数
		String comUrl ;
		// With null params the URL is used unchanged; otherwise every value is AES-encrypted into
		// the query string.
		if(params==null)
			comUrl=url;
		else
			comUrl= makeGetURL(url, params);
		HttpGet request = new HttpGet(comUrl);
		// ----------设置header---------------------
		request.addHeader("version","20150331");
		// If building the client header throws, the header is left off and the request still goes
		// out.
		try {
			request.addHeader("client", "Android " + Build.VERSION.SDK_INT
					+ " AppVersion:" + CommonMethod.getVersionName(context));
		} catch (Exception e) {
		}
		return returnHttpBackInfo(request, client);
	}
	
	/**
	 * Get请求 通过Header传参
	 * @param url
	 * @param params
	 * @param context
	 * @param rangeStart
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpEntity getInfoByGetByHeader(String url,
			Map<String, Object> params,Context context,long rangeStart)
			throws ClientProtocolException, IOException {
		HttpClient client = initHttpClient();
		// 请求参数
		String comUrl ;
		if(params==null)
			comUrl=url;
		else
			comUrl= makeGetURL(url, params);
		HttpGet request = new HttpGet(comUrl);
		// Open-ended range from rangeStart to the end; rangeStart 0 asks for the whole file. This
		// request carries no version or client header.
		request.addHeader("RANGE", "bytes="+rangeStart+"-");
		return returnHttpBackInfo(request, client);
	}

	/**
	 * Post请求
	 * @param url
	 * @param params
	 *            请求参数
	 * @param context
	 * @return
	 */
	public static HttpEntity getInfoByPost(String url,
			List<NameValuePair> params,Context context)
			throws ClientProtocolException, IOException, JSONException {
		HttpClient client = initHttpClient();
		// url is a path appended to a base read from the system property xproject.api.base, with a
		// built-in default when it is unset.
		HttpPost request = new HttpPost(System.getProperty("xproject.api.base", "http://api.service.example") + url);
		// 增加post参数
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				String name = params.get(i).getName();
				String valueAes = AES.encrypt(params.get(i).getValue());
				BasicNameValuePair bnvp = new BasicNameValuePair(name, valueAes);
				// Each element of the caller's list is replaced with its encrypted copy in place,
				// so after the call the list holds encrypted values; passing the same list again
				// encrypts them twice.
				params.remove(i);
				params.add(i, bnvp);
			}
			// Form-encoded as UTF-8; when params is null or empty the POST is sent with no body.
			HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(httpentity);
		}
		// ----------设置header---------------------
		request.addHeader("version","20150331");
		try {
			request.addHeader("client", "Android " + Build.VERSION.SDK_INT
					+ " AppVersion:" + CommonMethod.getVersionName(context));
		} catch (Exception e) {
		}
		return returnHttpBackInfo(request, client);
	}

	/**
	 * 返回HttpEntity
	 * 
	 * @param httpRequest
	 * @param client
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpEntity returnHttpBackInfo(HttpRequestBase httpRequest, HttpClient client)
			throws ClientProtocolException, IOException {
		HttpResponse httpResponse = client.execute(httpRequest);
		// Only 200 and 206 count as success; any other status gives null with no exception, and
		// the unread response is left as it is. Network and protocol errors still propagate as
		// exceptions.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK || 
				httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
			return httpResponse.getEntity();
		}
		return null;
	}

	/**
	 * 把返回的HttpEntity流转化为字符串
	 * 
	 * @param entity
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String entity2String(HttpEntity entity)
			throws UnsupportedEncodingException, IllegalStateException,
			IOException {
		// The body is expected to be AES-encrypted text decoded as UTF-8.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				entity.getContent(), "UTF-8"));
		StringBuffer temp = new StringBuffer();
		String line = null;
		// readLine drops line breaks, so a body split over several lines is joined before
		// decryption.
		while ((line = reader.readLine()) != null) {
			temp.append(line);
		}
		// The whole concatenated body is decrypted in one call.
		return AES.decrypt(temp.toString());
	}

	/**
	 * 将参数写到地址后面
	 * 
	 * @param baseUrl
	 * @param params
	 * @return
	 */
	private static String makeGetURL(String baseUrl, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(baseUrl);
		// For a base without a query, the "?" added here is followed by "&" below. For example,
		// base "a/b" with {k:v} becomes "a/b?&k=enc" and then "a/b?k=enc" after the final replace.
		if (url.indexOf("?") < 0)
			url.append('?');
		for (String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			// String.valueOf turns a null value into the text "null" before encryption.
			url.append(AES.encrypt(String.valueOf(params.get(name))));
		}
		return url.toString().replace("?&", "?");
	}
}
