package com.easemob.chat;

/**
 * Stand-in for the EaseMob chat SDK's group manager (com.easemob.chat.EMGroupManager), with the
 * members MainActivity and SplashActivity call. The chat service cannot be had here; a group's
 * messages are its conversation in {@link EMChatManager}, kept in memory.
 */
public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * The SDK reads the account's groups from its local store into memory here. This stand-in
	 * has no store besides memory, so there is nothing to read.
	 */
	public void loadAllGroups() {
	}
}
