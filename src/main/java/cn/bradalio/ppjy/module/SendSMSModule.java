/*
 * Asks the server to send a text message to one phone number. It posts a single "phone" form field
 * to the send-SMS path, prints the raw response text and returns it. sendSMS does not read the
 * stored context.
 */
package cn.bradalio.ppjy.module;

import android.content.Context;

import cn.bradalio.ppjy.utils.GlobalConst;
import cn.bradalio.ppjy.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SendSMSModule {

	//上下文
	private Context context;
	//手机号
	private String phone;

	public SendSMSModule(Context context,String phone) {
		this.context = context;
		this.phone = phone;
	}

	/**
	 * 发送短信请求
	 */
	public String sendSMS() throws Exception {
		List<NameValuePair> paramit = new ArrayList<NameValuePair>();
		// The literal "phone" is the same string as GlobalConst.KEY_PHONE.
		paramit.add(new BasicNameValuePair("phone", phone));
		HttpEntity entity = HttpUtil.get(HttpUtil.POST, GlobalConst.URI_BASE + GlobalConst.URI_SENDSMS, paramit);
		String result = EntityUtils.toString(entity);
		System.out.println("发送短信返回json：" + result);
		return result;
	}
}
