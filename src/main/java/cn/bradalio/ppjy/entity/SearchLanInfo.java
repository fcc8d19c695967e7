/*
 * Pairs a device UID and IP found by a LAN search; only the UID has a getter.
 */
package cn.bradalio.ppjy.entity;

/**
 * 局域网搜索到的设备：UID 和 IP
 */
public class SearchLanInfo {
	private String UID;
	private String IP;

	public SearchLanInfo(String uid, String ip) {
		UID = uid;
		IP = ip;
	}

	public String getUID() {
		return UID;
	}
}
