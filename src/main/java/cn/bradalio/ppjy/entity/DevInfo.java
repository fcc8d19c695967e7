package cn.bradalio.ppjy.entity;

/**
 * 学校摄像机的本地设置
 */
public class DevInfo {
	public String device_uid;
	/** 事件通知：0 安静模式，3 铃声及震动 */
	public int eventNotification;
}
