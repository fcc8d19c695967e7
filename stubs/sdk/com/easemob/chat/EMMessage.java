package com.easemob.chat;

/**
 * Stand-in for the EaseMob chat SDK's message (com.easemob.chat.EMMessage): a text message
 * held in memory, made by {@link EMChatManager#sendTextMessage}.
 */
public class EMMessage {

	private final String from;
	private final String text;

	EMMessage(String from, String text) {
		this.from = from;
		this.text = text;
	}

	/** the chat user name of the sender */
	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}
}
