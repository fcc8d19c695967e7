/*
 * Lets the user enter an invite code and moves on to the baby-info screen with it, or closes on
 * the return button. onCreate sets the title and keeps the code field for onClick to read.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.helper.UIHelper;

public class ConnectGradeActivity extends BaseActivity{

    private EditText etInviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_grade);
        TextView title = (TextView) this.findViewById(R.id.title_top);
        etInviteCode = (EditText) this.findViewById(R.id.etInviteCode);
        title.setText(R.string.title_connnet_grade);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The trimmed code is passed on as the class id. A blank or all-space entry shows
                // a prompt and stays on this screen.
                String classId = etInviteCode.getText().toString().trim();
                if(TextUtils.isEmpty(classId)){
                    Toast.makeText(this,R.string.enter_invite_code,Toast.LENGTH_SHORT).show();
                    return;
                }
                UIHelper.redirectToBabyInfo(this,classId);
                break;
            case R.id.iv_return:
                this.finish();
                break;
            default:
                break;
        }
    }
}
