/*
 * Shows the family location layout and adds nothing beyond the base activity.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;

import cn.bradalio.ppjy.R;

public class FamilyLocationActivity extends BaseActivity {
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_location);
    }

}
