/*
 * Sends a registration request. The constructor stores the code, phone, password and role.
 * register posts them as form fields to the register path under the base address through HttpUtil
 * and returns the response body as a string. The call blocks on the network, so on Android it must
 * run off the main thread.
 */
package cn.bradalio.ppjy.module;

import cn.bradalio.ppjy.utils.GlobalConst;
import cn.bradalio.ppjy.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RegisterModule {

	private String code;
	private String phone;
	private String password;
	private String role;

	public RegisterModule(String code, String phone, String password, String role) {
		this.code = code;
		this.phone = phone;
		this.password = password;
		this.role = role;
	}

	public String register() throws Exception {
		List<NameValuePair> paramit = new ArrayList<NameValuePair>();
		paramit.add(new BasicNameValuePair(GlobalConst.KEY_CODE, code));
		paramit.add(new BasicNameValuePair(GlobalConst.KEY_PHONE, phone));
		paramit.add(new BasicNameValuePair(GlobalConst.KEY_PASSWORD, password));
		paramit.add(new BasicNameValuePair(GlobalConst.KEY_ROLE, role));
		// HttpUtil keeps any session cookie the server sets here, and later requests send it back.
		HttpEntity entity = HttpUtil.get(HttpUtil.POST, GlobalConst.URI_BASE + GlobalConst.URI_REGISTER, paramit);
		// EntityUtils decodes the body with the charset the response declares, or ISO-8859-1 if it
		// declares none.
		return EntityUtils.toString(entity);
	}
}
