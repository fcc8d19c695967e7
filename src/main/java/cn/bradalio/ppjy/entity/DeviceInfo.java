/*
 * Public-field holder for a home camera: its UID, UUID and nickname.
 */
package cn.bradalio.ppjy.entity;

/**
 * 家庭摄像机
 */
public class DeviceInfo {
	public String UID;
	public String UUID;
	public String NickName;
}
