/*
 * Shows three checkboxes for new-message notice, sound and vibration. Each box starts from the
 * value DemoHelper reports and writes back through DemoHelper whenever the user toggles it. The
 * fragment itself is the single listener for all three boxes and tells them apart by view id.
 */
package cn.bradalio.ppjy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.DemoHelper;

/**
 * 消息设置：新消息通知、声音、震动
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		DemoHelper helper = DemoHelper.getInstance();
		// Each switch goes through bind, so its checked state is set before any listener is
		// attached.
		bind(view, R.id.rl_switch_notification, helper.isMsgNoticeOn(getActivity()));
		bind(view, R.id.rl_switch_sound, helper.isMsgSoundOn(getActivity()));
		bind(view, R.id.rl_switch_vibrate, helper.isMsgVibrateOn(getActivity()));
		return view;
	}

	private void bind(View view, int id, boolean on) {
		CheckBox box = (CheckBox) view.findViewById(id);
		// Setting the state before attaching the listener keeps this initial value from firing
		// onCheckedChanged and writing the same setting straight back.
		box.setChecked(on);
		box.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		DemoHelper helper = DemoHelper.getInstance();
		// The view id picks which DemoHelper setter gets the new state; a view with any other id
		// is ignored.
		switch (buttonView.getId()) {
		case R.id.rl_switch_notification:
			helper.setMsgNotice(getActivity(), isChecked);
			break;
		case R.id.rl_switch_sound:
			helper.setMsgSound(getActivity(), isChecked);
			break;
		case R.id.rl_switch_vibrate:
			helper.setMsgVibrate(getActivity(), isChecked);
			break;
		}
	}
}
