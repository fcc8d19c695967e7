package cn.bradalio.ppjy.activity;

import android.os.Bundle;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.fragment.SettingsFragment;

public class MsgSettingActivity extends BaseChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_contact);
        SettingsFragment settingFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container_contact, settingFragment).commit();
    }


}
