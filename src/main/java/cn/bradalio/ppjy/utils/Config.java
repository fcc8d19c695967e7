/*
 * Integer codes, one for each kind of server request. There are 26 distinct values from 0 to 26,
 * and 5 is not assigned.
 */
package cn.bradalio.ppjy.utils;

public class Config {

	/**
	 * A new code needs a number not already used here; 5 is the only free number below 26.
	 */
	public static final int HTTPCONFIG_JUDGEINVITECODE = 0;
	public static final int HTTPCONFIG_ALERTPASSWORD = 1;
	public static final int HTTPCONFIG_COMMITBABYINFO = 2;
	public static final int HTTPCONFIG_PAYMENTTASKEXECUTE = 3;
	public static final int HTTPCONFIG_FEEDBACK = 4;
	public static final int HTTPCONFIG_UPDATEUSERDATA = 6;
	public static final int HTTPCONFIG_GETDATAPUBLIC = 7;
	public static final int HTTPCONFIG_GETCLASSAREADATA = 8;
	public static final int HTTPCONFIG_GETWEEKCOOKDATA = 9;
	public static final int HTTPCONFIG_SETTING_ALERTDEVNICKNAME = 10;
	public static final int HTTPCONFIG_SETTING_ALERTDEVAREA = 11;
	public static final int HTTPCONFIG_SETTING_ALERTDEVPASSWORD = 12;
	public static final int HTTPCONFIG_SCHOOLANNO_INFO = 13;
	public static final int HTTPCONFIG_BABYSET_INFO = 14;
	public static final int HTTPCONFIG_BABYLIST = 15;
	public static final int HTTPCONFIG_NEWS_DETAIL = 16;
	public static final int HTTPCONFIG_BANNER_KANBABY= 17;
	public static final int HTTPCONFIG_GETTOKEN = 18;
	public static final int HTTPCONFIG_UPDATEQINIUPHOTO = 19; // 更新七牛宝贝头像
	public static final int HTTPCONFIG_UPLOADINFOSERVER = 20; // 更新信息到服务器
	public static final int HTTPCONFIG_UPDATEGRADETABLE = 21;
	public static final int HTTPCONFIG_UPDATECLASSTABLE = 22; // 更新班级老师信息
	public static final int HTTPCONFIG_UPDATEPUBLICTABLE = 23;
	public static final int HTTPCONFIG_UPDATEQUERYALL = 24;
	public static final int HTTPCONFIG_SETCURRENTBABY = 25; // 设置当前宝贝
	public static final int HTTPCONFIG_REMOVEBABY = 26; // 删除宝贝

}
