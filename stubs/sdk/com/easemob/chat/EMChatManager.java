package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

import com.easemob.EMCallBack;

/**
 * Stand-in for the EaseMob chat SDK's chat manager (com.easemob.chat.EMChatManager). The chat
 * service cannot be had here: this is a plain in-memory service for one process. It keeps the
 * chat accounts (a user name's first login sets its password; later logins must give the same),
 * the logged-in user, each account's nick and each account's conversations by chat id.
 * Callbacks are called at once on the calling thread.
 */
public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private static class Account {
		final String password;
		String nick;
		final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

		Account(String password) {
			this.password = password;
		}
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String user, String password, EMCallBack callback) {
		synchronized (this) {
			if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
				callback.onError(1, "user name or password is empty");
				return;
			}
			Account account = accounts.get(user);
			if (account == null) {
				accounts.put(user, new Account(password));
			} else if (!account.password.equals(password)) {
				callback.onError(2, "wrong password for " + user);
				return;
			}
			currentUser = user;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/** the logged-in user name, null when logged out */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * The SDK reads the account's conversations from its local store into memory here. This
	 * stand-in keeps them in memory from the start, so there is nothing to read.
	 */
	public void loadAllConversations() {
	}

	/** sets the logged-in account's nick; false when nobody is logged in */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		accounts.get(currentUser).nick = nick;
		return true;
	}

	/** the logged-in account's nick, null when logged out or never set */
	public synchronized String getCurrentUserNick() {
		return currentUser == null ? null : accounts.get(currentUser).nick;
	}

	/**
	 * The logged-in account's conversation with the chat id (a user or a group), made empty on
	 * first use; when logged out an empty conversation that is not kept.
	 */
	public synchronized EMConversation getConversation(String id) {
		if (currentUser == null) {
			return new EMConversation();
		}
		Map<String, EMConversation> conversations = accounts.get(currentUser).conversations;
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	/** adds a text from the logged-in user to the conversation with the chat id */
	public void sendTextMessage(String to, String text, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null) {
				callback.onError(3, "not logged in");
				return;
			}
			getConversation(to).addMessage(new EMMessage(currentUser, text));
		}
		callback.onSuccess();
	}
}
