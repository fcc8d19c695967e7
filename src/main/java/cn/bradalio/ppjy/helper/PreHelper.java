/*
 * Stores class-link data in the private "saveInfo" SharedPreferences file through one lazily
 * created shared instance. Each put opens a fresh editor and commits it at once, so the write
 * finishes synchronously before the method returns.
 */
package cn.bradalio.ppjy.helper;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bradalio.ppjy.application.TApplication;

/**
 * SharedPreferences帮助类
 */
public class PreHelper {
    private static PreHelper instance;
    /**
     * The application context, so the static singleton does not keep any activity alive.
     */
    private Context mContext = TApplication.getInstance().getApplicationContext();

    public static synchronized PreHelper getInstance() {
        if (instance == null) {
            instance = new PreHelper();
        }
        return instance;
    }

    private SharedPreferences getSaveInfoPre() {
        return mContext.getSharedPreferences("saveInfo", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSaveInfoPreEdit() {
        return getSaveInfoPre().edit();
    }

    /**
     * 保存孩子是否关联班级,true关联班级,false未关联
     */
    public void putConnectGrade(boolean isConnectGrade) {
        getSaveInfoPreEdit().putBoolean("connectGrade", isConnectGrade).commit();
    }

    public void putConnectCount(int size) {
        getSaveInfoPreEdit().putInt("connectCount", size).commit();
    }

    public int getConnectCount() {
        // Returns 0 when no count has been stored yet.
        return getSaveInfoPre().getInt("connectCount", 0);
    }
}
