/*
 * Shows the contact list by hosting a ContactListFragment in this activity's container view.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.fragment.ContactListFragment;

import com.easemob.easeui.widget.EaseTitleBar;

public class ContactActivity extends BaseChatActivity {
	private EaseTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_contact);

		// 添加contactlist fragment
        if (savedInstanceState == null) {
            ContactListFragment contactFragment = new ContactListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container_contact, contactFragment).commit();
        }
    }
}
