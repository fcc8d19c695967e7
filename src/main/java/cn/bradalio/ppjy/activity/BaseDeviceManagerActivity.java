/*
 * Base for family-camera management screens. It passes each instance to
 * TApplication.getInstance().addActivity on creation and gives empty bodies for every
 * IRegisterIOTCListener callback, so subclasses override only what they use, such as
 * receiveIOCtrlData.
 */
package cn.bradalio.ppjy.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.bradalio.ppjy.application.TApplication;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * 家庭摄像机管理界面的基类：摄像机的监听回调默认什么也不做，子类按需覆盖
 */
public class BaseDeviceManagerActivity extends Activity implements IRegisterIOTCListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate for this to run.
		TApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化界面，由子类在自己的onCreate中调用
	 */
	protected void initView() {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void receiveExtraInfo(Camera camera, int avChannel, int eventType, int recvFrame, int dispFrame) {
	}
}
