/*
 * Holds a phone number and, optionally, a verification code and password, and checks user input.
 * The phone check needs both JudgeUtil.judgePhoneNums and isPhoneExist to pass. The password check
 * accepts only 6 to 12 ASCII letters or digits and shows a toast when it fails.
 */
package cn.bradalio.ppjy.helper;

import android.content.Context;

import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerficationHelper {
    String phoneNum;
    Context context;
    String verficationCode;
    String password;

    public VerficationHelper(Context context, String phoneNum) {
        // The code and password stay null with this constructor.
        this(context, phoneNum, null, null);
    }

    public VerficationHelper(Context context, String phoneNum, String verficationCode, String password) {
        this.context = context;
        this.phoneNum = phoneNum;
        this.verficationCode = verficationCode;
        this.password = password;
    }

    public void login() {

    }

    public void register() {

    }

    public boolean isMatchPone() {
        return JudgeUtil.judgePhoneNums(phoneNum) && isPhoneExist();
    }

    public boolean isMacthPsw(String psw) {
        return isPsw(psw);
    }

    public boolean checkVerCode(String verficationCode) {
        return true;
    }

    private boolean isPhoneExist() {
        return true;
    }

    private boolean isPsw(String mPsw) {
        // Example: "abc123" matches; "abc12" (five characters) or "abc_123" (underscore) fails and
        // shows "密码有误".
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,12}$");
        Matcher matcher = pattern.matcher(mPsw);
        if (matcher.matches()) {
            return true;
        }
        ToastUtil.show(context, "密码有误");
        return false;
    }

}
