package com.easemob;

/**
 * Stand-in for the EaseMob chat SDK's result callback (com.easemob.EMCallBack): the three
 * methods the app's anonymous callbacks implement (MainActivity's chat login).
 */
public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
