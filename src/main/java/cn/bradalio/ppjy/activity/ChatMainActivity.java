/*
 * Shows a group chat and sends text to it. The group id is the school column of the local users
 * table, or TApplication.db_name when that is empty, and it also serves as the title. refresh
 * rebuilds the list from every message in that conversation as "sender：text". It runs on open and
 * after each successful send.
 */
package cn.bradalio.ppjy.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 班群：所在学校的群聊会话，显示群消息，可发送文字消息
 */
public class ChatMainActivity extends BaseChatActivity implements View.OnClickListener {

	private String groupId;
	private ArrayAdapter<String> adapter;
	private List<String> messages = new ArrayList<String>();
	private EditText etMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		groupId = getSchool();
		((TextView) findViewById(R.id.title_top)).setText(groupId);
		etMessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.iv_return).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		((ListView) findViewById(R.id.message_list)).setAdapter(adapter);
		refresh();
	}

	/** 群号：登录时保存在本地的学校 */
	private String getSchool() {
		SQLiteDatabase db = new DatabaseManager(this, TApplication.db_name).queryUser();
		Cursor cursor = db.rawQuery("select school from users", null);
		// Only the first row of users is read. No row gives null, which leads to the fallback.
		String school = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return TextUtils.isEmpty(school) ? TApplication.db_name : school;
	}

	private void refresh() {
		// The list is cleared first so each refresh replaces the rows instead of appending
		// duplicates.
		messages.clear();
		for (EMMessage message : EMChatManager.getInstance().getConversation(groupId).getAllMessages()) {
			messages.add(message.getFrom() + "：" + message.getText());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String text = etMessage.getText().toString().trim();
			// Empty or whitespace-only input sends nothing.
			if (TextUtils.isEmpty(text)) {
				return;
			}
			EMChatManager.getInstance().sendTextMessage(groupId, text, new EMCallBack() {
				@Override
				public void onSuccess() {
					// The input is cleared and the list refreshed only on success. On error the
					// typed text stays and the library's message is shown.
					etMessage.setText("");
					refresh();
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					ToastUtil.show(ChatMainActivity.this, message);
				}
			});
			break;
		case R.id.iv_return:
			finish();
			break;
		}
	}
}
