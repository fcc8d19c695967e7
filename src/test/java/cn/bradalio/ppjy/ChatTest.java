package cn.bradalio.ppjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bradalio.ppjy.activity.ChatMainActivity;
import cn.bradalio.ppjy.activity.ContactActivity;
import cn.bradalio.ppjy.activity.LoginActivity;
import cn.bradalio.ppjy.activity.MainActivity;
import cn.bradalio.ppjy.activity.MsgSettingActivity;
import cn.bradalio.ppjy.application.DemoHelper;

/** The class group chat, the contacts and the message settings on the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Application context, used to read the stored message settings through DemoHelper.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built, so the login below works against seed state and
		// fresh singletons.
		Backend.reset();
		// the login screen, as a parent: stores the account and the chat contacts
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_psd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login is asynchronous; waiting for the screen to finish makes sure the account and
		// contacts exist before a test body runs.
		Backend.waitFor(login::isFinishing);
	}

	/**
	 * Inflates each position anew with a null convertView and returns the text of textId for every
	 * row, in adapter order; an empty adapter gives an empty list.
	 */
	private static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The cast assumes textId names a TextView in every row.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	@Test
	public void classGroupKeepsASentTextForTheSession() {
		// The home shell is set up first; HomeTest shows that setting it up logs the account into
		// chat.
		Robolectric.buildActivity(MainActivity.class).setup();
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		assertEquals("阳光幼儿园", ((TextView) chat.findViewById(R.id.title_top)).getText().toString());
		EditText box = (EditText) chat.findViewById(R.id.et_sendmessage);
		box.setText("明天穿园服");
		chat.findViewById(R.id.btn_send).performClick();
		// Sending empties the input box.
		assertEquals("", box.getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.message_list);
		// The row label is the chat user name, the phone followed by the role 0, then a full-width
		// colon and the text.
		assertEquals("[138000000010：明天穿园服]", rows(list, android.R.id.text1).toString());

		// A second chat screen in the same test still lists the one message, so the sent text
		// outlives the first activity instance.
		ChatMainActivity again = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		assertEquals(1, ((ListView) again.findViewById(R.id.message_list)).getAdapter().getCount());
	}

	@Test
	public void contactsAreTheOnesLoginStored() {
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		List<String> nicks = rows((ListView) contacts.findViewById(R.id.list), R.id.name);
		// contains rather than an exact list, so other stored contacts and their order do not
		// matter; the list's text is the failure message.
		assertTrue(nicks.toString(), nicks.contains("张老师"));
		assertTrue(nicks.toString(), nicks.contains("刘小雨爸爸"));
	}

	@Test
	public void messageSettingsPersist() {
		MsgSettingActivity settings = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
		CheckBox sound = (CheckBox) settings.findViewById(R.id.rl_switch_sound);
		// Sound starts on for a fresh account.
		assertTrue(sound.isChecked());
		sound.performClick();
		((CheckBox) settings.findViewById(R.id.rl_switch_vibrate)).performClick();
		// The click is stored at once: DemoHelper already reports sound off while the screen is
		// still open.
		assertFalse(DemoHelper.getInstance().isMsgSoundOn(app));

		// A new instance reads the stored values back: notification still on, sound and vibrate
		// off.
		MsgSettingActivity again = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.rl_switch_notification)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.rl_switch_sound)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.rl_switch_vibrate)).isChecked());
		// rotated: only the restored settings fragment
		assertEquals(1, Robolectric.buildActivity(MsgSettingActivity.class).setup().recreate().get().getSupportFragmentManager().getFragments().size());
	}
}
