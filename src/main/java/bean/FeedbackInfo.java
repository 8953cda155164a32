/*
 * Holds one user feedback entry as a BmobObject subclass: application id, device type, feedback
 * text, system version and app version, all strings that start null and are only read or written
 * through plain getters and setters with no checks.
 */
package bean;

import cn.bmob.v3.BmobObject;

/**
 * 用户反馈信息
 */
public class FeedbackInfo extends BmobObject  {
	private String applicationId=null; //应用包名
	private String deviceType=null;//设备类型
	public String getApplicationId() {
		return applicationId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getFeedbackText() {
		return feedbackText;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public String getVersionNme() {
		return versionNme;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setFeedbackText(String feedbackText) {
		this.feedbackText = feedbackText;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public void setVersionNme(String versionNme) {
		this.versionNme = versionNme;
	}

	/**
	 * Declared below the accessors but initialized like the fields above, so any value not set
	 * stays null.
	 */
	private String feedbackText=null;//用户反馈内容
	private String systemVersion=null;//系统版本
	private String versionNme=null;//应用版本
	
	/**
	 * Sets nothing, so a new instance has every field null.
	 */
	public FeedbackInfo() {
	}
}
