/*
 * Shows the add-child screen by inflating its layout, with no behavior of its own beyond
 * BaseActivity.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;

import cn.bradalio.ppjy.R;

/**
 * Description: 添加儿童
 */
public class AddBabyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_baby);
    }
}
