/*
 * Holds one membership record as serializable text fields: a user id, a level, an expiry time, the
 * remaining days, an expired flag, a score and a try flag.
 */
package belrevex.community.model;

import java.io.Serializable;

public class TCVIP implements Serializable {
	
	private static final long serialVersionUID = 9122641124829371021L;
	
	private String userId;
	private String vipLevel;
	/**
	 * expireTime, remainingDay and expired are each set separately, and nothing here derives one
	 * from another, so they can disagree unless the code that fills them keeps them in step.
	 */
	private String expireTime;
	private String remainingDay;
	private String expired;
	private String vipScore;
	private String hasTry;

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public String getHasTry() {
		return hasTry;
	}

	public void setHasTry(String hasTry) {
		this.hasTry = hasTry;
	}

	public String getRemainingDay() {
		return remainingDay;
	}

	public void setRemainingDay(String remainingDay) {
		this.remainingDay = remainingDay;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getVipScore() {
		return vipScore;
	}

	public void setVipScore(String vipScore) {
		this.vipScore = vipScore;
	}
}
