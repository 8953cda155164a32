/*
 * Holds app-wide switches and values as a BmobObject subclass: ad display, update prompts,
 * promotion id and HTML, popup and feedback probabilities, a VIP id and play quality. Each field
 * gets its default at declaration, so a new instance carries those values until a setter
 * overwrites them. Every accessor only reads or writes its field, with no validation.
 */
package bean;

import cn.bmob.v3.BmobObject;

public class VideoDownload extends BmobObject {
	/**
	 * Unlike the two update flags below, this starts true, so ads are on unless set otherwise.
	 */
	private boolean showAD=true;//是否显示广告

	public int getFeedbackProbability() {
		return feedbackProbability;
	}

	public String getPlayQuality() {
		return playQuality;
	}

	public int getPopupProbability() {
		return popupProbability;
	}

	public String getPromotionHtml() {
		return promotionHtml;
	}

	public String getPromotionID() {
		return promotionID;
	}

	public String getVipID() {
		return vipID;
	}

	public boolean isForcedUpdate() {
		return forcedUpdate;
	}

	public boolean isShowAD() {
		return showAD;
	}

	public boolean isShowUpdate() {
		return showUpdate;
	}

	/**
	 * Stores any int, negative or zero included, with no range check.
	 */
	public void setFeedbackProbability(int feedbackProbability) {
		this.feedbackProbability = feedbackProbability;
	}

	public void setForcedUpdate(boolean forcedUpdate) {
		this.forcedUpdate = forcedUpdate;
	}

	public void setPlayQuality(String playQuality) {
		this.playQuality = playQuality;
	}

	public void setPopupProbability(int popupProbability) {
		this.popupProbability = popupProbability;
	}

	public void setPromotionHtml(String promotionHtml) {
		this.promotionHtml = promotionHtml;
	}

	public void setPromotionID(String promotionID) {
		this.promotionID = promotionID;
	}

	public void setShowAD(boolean showAD) {
		this.showAD = showAD;
	}

	public void setShowUpdate(boolean showUpdate) {
		this.showUpdate = showUpdate;
	}

	public void setVipID(String vipID) {
		this.vipID = vipID;
	}

	private boolean showUpdate=false;//是否显示更新
	private boolean forcedUpdate=false;//是否强制更新
	private String promotionID=null;//推广应用ID
	/**
	 * Starts at 5; the code gives no unit or scale for this value.
	 */
	private int popupProbability=5;//弹出广告的概率
	private String promotionHtml=null;//推广页面HTML
	/**
	 * Starts at 10, with no unit or scale shown.
	 */
	private int feedbackProbability=10;//意见反馈弹框的概率
	private String vipID=null;//全家桶VIP ID
	
	/**
	 * Sets nothing, so all declared defaults stay in place.
	 */
	public VideoDownload() {
	}

	private String playQuality="M500";//播放清晰度

}
