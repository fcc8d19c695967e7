/*
 * Central constants for talking to the server: the base address and port pieces, path names added
 * after the base, form field keys, broadcast action names, and a few fixed texts and file paths. A
 * request address is built by joining strings. For example, URI_BASE + URI_REGISTER gives the base
 * followed by "register". URI_BASE ends with a slash and the paths have none, so joining them
 * leaves exactly one separator. Keys that several requests share hold the same string under
 * different names.
 */
package cn.bradalio.ppjy.utils;

public class GlobalConst {

	/**
	 * URI_BASE equals BASEURI followed by PORT, so a change of host or port must be made in both
	 * places.
	 */
	public static final String URI_BASE = "http://www.app-host.example:3003/";//基本路径
	/**
	 * BASEURI stops at the colon, so a port piece ending in "/" must come next, before any path.
	 * For example, BASEURI + IMG_PORT points at port 8080.
	 */
	public static final String BASEURI = "http://www.app-host.example:";

	public static final String IMG_PORT = "8080/";
	public static final String PORT = "3003/";
	//网络命令
	public static final String URI_TEST = "test";
	public static final String URI_LOGIN = "login";
	public static final String URI_SENDSMS = "sendSMS";//发送短信，需要参数
	public static final String URI_REGISTER = "register";//注册，需要参数
	public static final String URI_LOGOUT = "logout";//注销
	/**
	 * This is a complete address with its own host, not a path to add after URI_BASE.
	 */
	public static final String URI_IMG_BASE = "http://source.app-host.example/";
	//获取七牛上传所需TOKEN
	public static final String URI_GETTOKEN = "getToken";

	/**
	 * This is also a complete address and needs no base.
	 */
	public static final String URI_QINIU_UPLOAD_BASE = "http://upload.qiniu.com/"; // 七牛上传头像
	//在服务器上更新数据到后台 POST
	public static final String URI_PROFILESAVE = "profileSave";

	//判断宝贝邀请码是否有效
	public static final String URI_INVITE_CODE = "useInviteCode";
	public static final String URI_PROFILEQUERYBYUID = "profileQueryByUid";
	public static final String URI_QUERYCLASSBYUID = "queryClassByUid";
	//查询设置学校通告
	public static final String URI_QUERYSCHOOLINFO = "querySchoolInfo";

	//查询封面BANNER
	public static final String URI_QUERYSCHOOLBANNER = "querySchoolBanner";

	//查询宝贝信息
	public static final String URI_QUERYBABYPROFILE = "queryBabyProfile";
	//查询宝贝健康
	public static final String URI_QUERYBABYHEALTH = "queryBabyHealth";
	//查询宝贝签到情况
	public static final String URI_QUERYBABYSIGN = "queryBabySign";

	//获取班级
	public static final String URI_CLASSQUERY = "classQuery";
	//获取通知
	public static final String URI_QUERYINFORM = "queryInform";
	//查询审核
	public static final String URI_QUERYAUDIT = "queryAudit";
	//获取设备
	public static final String URI_QUERY_DEVICE = "queryDeviceByType";
	//查询家庭BANNER
	public static final String URI_QUERYFAMILYBANNER = "queryFamilyBanner";
	public static final String URI_QUERYCAMERABANNER = "queryCameraBanner";
	public static final String URI_QUERYALLBABYINFO = "queryAllBabyInfo";
	//set当前宝贝
	public static final String URI_SETCURRENTBABY = "setCurrentBaby";
	//remove当前宝贝
	public static final String URI_REMOVEBABY = "removeBaby";
	//设置宝贝头像
	public static final String URI_SETBABYPHOTO = "setBabyPhoto";
	//设备添加
	public static final String URI_DEV_ADD = "deviceAddToSchool";

	//获取新闻标题
	public static final String URI_NEWS_QUERY = "articleQuery";
	public static final String URI_BANNERQUERYATCAMERA = "bannerQueryAtCamera";
	//获取版本更新
	public static final String URI_CHECK_VERSION = "versionQuery";
	//上传日志信息到服务器
	public static final String URI_UPLOADLOG = "uploadLog";

	public static final String URI_VIDEOALTERTOAREA = "videoAlterToArea";

	public static final String URI_GRADEQUERY = "gradeQueryAll";

	public static final String URI_ARTICLEADDREADBYID = "articleAddReadById";

	public static final String URI_DEVICEADDREADBYID = "deviceAddReadById";

	public static final String URI_GETALLUSERPROFILE = "getAllUserProfile";

	public static final String URI_DELINFORMBYID = "delInformById";

	//发布通告
	public static final String URI_PULISHINFORM = "publishInform";


	public static final String URI_DEVICECHARGEQUERY = "deviceChargeQuery";

	public static final String URI_DEVICEDELBYID = "deviceDelById";
	public static final String URI_PASSWORDUPDATE = "passwordUpdate";
	public static final String URI_ADVICEADD = "adviceAdd";
	public static final String URI_AREA_ALL = "areaQueryAll";
	public static final String URI_PAYLISTENER = "payListener";
	public static final String URI_PUBLISHAUDIT = "publishAudit";


	public static final String URI_COMBOQUERY = "comBoQuery";

	public static final String URI_WEEK_COOK = "menuQuery";

	public static final String URI_PAYCAMERASERVICE = "payCameraService";
	public static final String URI_PAYRECORD = "payRecord";
	//更新宝贝的到期日
	public static final String URI_UPDATEDUETIME = "updateDueTime";
	//更新设备的名字
	public static final String URI_UPDATEDEVICENAME = "updateDeviceName";
	//更新设备的密码
	public static final String URI_UPDATEDEVICEPASSWORD = "updateDevicePassword";
	public static final String URI_RESETCODE = "resetPassword";
	/**
	 * num is not final, so unlike the other members its value can change at run time, and every
	 * reader sees the change.
	 */
	public static int num = 9;

	/**
	 * The server receives the string value, not the constant's name. Several constants therefore
	 * share one string; for example, KEY_PHONE and KEY_PHONE_DATACOMPLETE are both "phone".
	 */
	public static final String KEY_UID_FEEDBACK = "uid";
	public static final String KEY_TITLE_FEEDBACK = "title";
	public static final String KEY_CONTENT_FEEDBACK = "content";
	public static final String KEY_TIME_FEEDBACK = "time";

	public static final String KEY_PHONE = "phone";
	public static final String KEY_CODE = "code";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_ROLE = "role";

	public static final String KEY_OLDPWD = "oldPwd";
	public static final String KEY_NEWPWD = "newPwd";

	/**
	 * KEY_NEWS_TYPE, KEY_DEVICECHARGEQUERY, KEY_DEVICE_TYPE and KEY_AREA_TYPE all hold "type".
	 * Changing one of them does not change the others.
	 */
	public static final String KEY_NEWS_TYPE = "type";
	public static final String KEY_CHECK_VERSION = "platform";

	public static final String KEY_DUE_DAY = "due_day";
	public static final String KEY_DUE_TIME = "due_time";

	public static final String KEY_DEVICECHARGEQUERY = "type";

	//输出调试文件名
	public static final String DEBUG_FILENAME = "/sdcard/crash/tonglian/crash-debug.txt";
	public static final String DEBUG_PREFERENCE_NAME = "debug_pref";

	/**
	 * Each action string equals its constant's name. A sender and a receiver match only if they
	 * use the same string.
	 */
	public static final String ACTION_LIVE_FAMILY_DEVICE = "ACTION_LIVE_FAMILY_DEVICE";
	public static final String ACTION_ADD_FAMILY_DEVICE = "ACTION_ADD_FAMILY_DEVICE";
	public static final String ACTION_DEL_FAMILY_DEVICE = "ACTION_DEL_FAMILY_DEVICE";
	public static final String ACTION_SORT_DEVICE = "ACTION_SORT_DEVICE";
	public static final String ACTION_ALERT_DEVICE = "ACTION_ALERT_DEVICE";
	public static final String ACTION_ADD_DEVICE = "ACTION_ADD_DEVICE";
	public static final String ACTION_DEL_DEVICE = "ACTION_DEL_DEVICE";

	
	//修改设备请求参数key
	public static final String KEY_ID_ALERTDEVICE = "id";
	public static final String KEY_NAME_ALERTDEVICE = "name";
	public static final String KEY_AREA_ID_ALERTDEVICE = "area_id";
	public static final String KEY_AREA_ALERTDEVICE = "area";
	public static final String KEY_PASSWORD_ALERTDEVICE = "password";
	
	public static final String KEY_DEVICE_TYPE = "type";
	public static final String KEY_ISME_USER = "isMe";
	public static final String KEY_UID_USER = "uid";
	
	//注册真实姓名参数key
	public static final String KEY_NAME_DATACOMPLETE = "name";
	public static final String KEY_PHONE_DATACOMPLETE = "phone";
	public static final String KEY_HEADIMG_DATACOMPLETE = "avatar";
	public static final String KEY_HEADIMG_DATACOMPLETE_QINIU = "file";
	public static final String KEY_MAIL_DATACOMPLETE = "mail";
	public static final String KEY_TOKEN_DATACOMPLETE = "token";
	
	public static final String KEY_CLASS_STATE = "state";
	/**
	 * Unlike the other KEY_ constants, this one holds "0" and not a field name; it sits beside
	 * KEY_CLASS_STATE.
	 */
	public static final String KEY_CLASS_STATUS = "0";

	public static final String KEY_AREA_DEV_UID = "device_uid";

	public static final String KEY_AREA = "area";
	public static final String KEY_AREA_ID = "area_id";
	public static final String KEY_AREA_TYPE = "type";
	public static final String KEY_AREA_NAME = "name";

	//本周菜单key
	public static final String KEY_WEEK_COOK = "week";
	/**
	 * The invite code is sent under the field name "class".
	 */
	public static final String KEY_INVITE_CODE = "class";

	public static final String KEY_NEWS_PAGE = "page";
	public static final String KEY_NEWS_SIZE = "size";

	/**
	 * A complete external address, separate from the server paths above.
	 */
	public static final String URI_SHOP_MARKET = "http://mp.weixin.qq.com/bizmall/mallshelf?t=mall/list&biz=YOUR_BIZ_ID&shelf_id=1&showwxpaytitle=1&scene=1&from=singlemessage&isappinstalled=0&uin=YOUR_UIN&key=YOUR_KEY";

	/**
	 * Fixed message text: a phone number can receive at most 3 verification messages per hour.
	 */
	public static final String TEXT_SMS_SEND_OVER = "验证码类短信1小时内同一手机号发送次数不能超过3次";
	/**
	 * A path name, added after the base like the others.
	 */
	public static final String URI_ISEXIT = "isExist";
}
