/*
 * A process-wide singleton for chat state. It stores the current chat user name and asks
 * EMChatManager whether a user is logged in. It owns a UserProfileManager that caches the nick and
 * avatar, and it keeps three notification switches in the chatSetting preferences. logout logs out
 * of EMChatManager and swaps in a fresh UserProfileManager, so a reference obtained earlier from
 * getUserProfileManager keeps the old values.
 */
package cn.bradalio.ppjy.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;

/**
 * 聊天帮助类:当前聊天用户、登录状态、用户资料和新消息提醒设置
 */
public class DemoHelper {

	private static DemoHelper instance;

	private String currentUserName;
	private UserProfileManager userProfileManager = new UserProfileManager();

	/**
	 * Created on first use; synchronized so two threads cannot each create an instance.
	 */
	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public synchronized void setCurrentUserName(String userName) {
		currentUserName = userName;
	}

	/**
	 * 注册群组和联系人监听。聊天服务的替身不推送群组和联系人的变化,没有可注册的
	 */
	public void registerGroupAndContactListener() {
	}

	/**
	 * 是否登录过聊天服务器
	 */
	public boolean isLoggedIn() {
		// Logged in means the chat manager reports a current user.
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public synchronized UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	/**
	 * 退出聊天账号,清掉当前用户和资料
	 */
	public synchronized void logout() {
		EMChatManager.getInstance().logout();
		currentUserName = null;
		userProfileManager = new UserProfileManager();
	}

	/**
	 * 新消息提醒设置,都默认打开
	 */
	private SharedPreferences getSettingPre(Context context) {
		// Each call reopens the same private preferences file by name.
		return context.getSharedPreferences("chatSetting", Context.MODE_PRIVATE);
	}

	public boolean isMsgNoticeOn(Context context) {
		return getSettingPre(context).getBoolean("msgNotice", true);
	}

	public void setMsgNotice(Context context, boolean on) {
		// commit writes synchronously and returns only after the value is stored.
		getSettingPre(context).edit().putBoolean("msgNotice", on).commit();
	}

	public boolean isMsgSoundOn(Context context) {
		return getSettingPre(context).getBoolean("msgSound", true);
	}

	public void setMsgSound(Context context, boolean on) {
		getSettingPre(context).edit().putBoolean("msgSound", on).commit();
	}

	public boolean isMsgVibrateOn(Context context) {
		return getSettingPre(context).getBoolean("msgVibrate", true);
	}

	public void setMsgVibrate(Context context, boolean on) {
		getSettingPre(context).edit().putBoolean("msgVibrate", on).commit();
	}

	/**
	 * 当前用户的聊天昵称和头像
	 */
	public static class UserProfileManager {
		private String currentUserNick;
		private String currentUserAvatar;

		/**
		 * 从聊天服务器取当前用户的昵称
		 */
		public synchronized void asyncGetCurrentUserInfo() {
			// Runs on the calling thread and caches the nick for getCurrentUserNick.
			currentUserNick = EMChatManager.getInstance().getCurrentUserNick();
		}

		public synchronized void setCurrentUserAvatar(String avatarUrl) {
			currentUserAvatar = avatarUrl;
		}

		public synchronized String getCurrentUserNick() {
			return currentUserNick;
		}

		public synchronized String getCurrentUserAvatar() {
			return currentUserAvatar;
		}
	}
}
