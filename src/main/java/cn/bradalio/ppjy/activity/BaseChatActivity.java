package cn.bradalio.ppjy.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 聊天相关界面的基类（联系人、消息设置）
 */
public class BaseChatActivity extends FragmentActivity {
}
