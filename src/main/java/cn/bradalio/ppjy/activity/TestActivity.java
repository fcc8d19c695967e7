/*
 * Hosts a single MainTab02 fragment in the contact layout's container so that it can be shown on
 * its own.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.fragment.MainTab02;

public class TestActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_contact);

        // On recreation the FragmentManager restores the saved fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            MainTab02 tab02 = new MainTab02();
            getSupportFragmentManager().beginTransaction().add(R.id.container_contact, tab02).commit();
        }

    }
}
