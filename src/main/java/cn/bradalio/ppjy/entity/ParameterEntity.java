/*
 * Keeps request parameters in a LinkedHashMap, so iteration follows first insertion. Adding a key
 * again only replaces its value.
 */
package cn.bradalio.ppjy.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET请求参数，按添加顺序排列
 */
public class ParameterEntity {
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}
}
