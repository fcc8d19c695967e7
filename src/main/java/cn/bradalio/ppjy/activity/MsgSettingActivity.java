/*
 * Screen that hosts a SettingsFragment in the container_contact view of the em_activity_contact
 * layout, added through the support fragment manager in onCreate.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.fragment.SettingsFragment;

public class MsgSettingActivity extends BaseChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_contact);
        // 重建时系统已恢复原来的fragment，不再添加
        if (savedInstanceState == null) {
            SettingsFragment settingFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container_contact, settingFragment).commit();
        }
    }


}
