/*
 * An Application subclass that keeps login state in static fields shared by the whole app, plus a
 * list of activities that exit finishes together. instance is set in onCreate, so getInstance
 * returns null until the application object has been created.
 */
package cn.bradalio.ppjy.application;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局Application，保存登录用户的信息
 */
public class TApplication extends Application {
	private static TApplication instance;
	/** 角色："0" 家长，"2" 园长 */
	public static String role;
	/** 登录手机号 */
	public static String user;
	/** 登录密码（明文） */
	public static String psw;
	/** 本地数据库名：手机号+角色 */
	public static String db_name;
	public static String currentUserHeadIcon;
	public static String currentUserNick = "";
	/** 与宝宝的关系，下标即服务器返回的relation，与R.array.RelationsWithBaby一致 */
	public static String[] relationName = { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他" };
	public static boolean isConnectGrade;
	public static boolean isParentGetCode;
	public static boolean isRelease;
	/** 观看视频的计时（秒） */
	public static int countSecond;

	/**
	 * Activities added here stay referenced until exit clears the list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static TApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有已添加的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is cleared after finishing, so a second exit does nothing.
		activityList.clear();
	}
}
