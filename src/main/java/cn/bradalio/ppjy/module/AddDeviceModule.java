/*
 * Holds the four values that describe a device to add; addDev only returns the stored school id
 * and sends no request.
 */
package cn.bradalio.ppjy.module;

public class AddDeviceModule {
	
	private String schoolId;
	private String type;
	private String code;
	private String name;
	
	public AddDeviceModule(String schoolId, String type, String code, String name) {
		this.schoolId = schoolId;
		this.type = type;
		this.code = code;
		this.name = name;
	}
	
	public String addDev() {
		return schoolId;
	}
}
