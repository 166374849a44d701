/*
 * Holds one friend invitation: a status, inviter and invitee ids, an update time and the inviter's
 * full TCUser. Every scalar field is a String, so the reflective parser copies values as text with
 * no numeric or date conversion.
 */
package belrevex.community.model;

 /**
  * @描述: 朋友邀请
  */
 public class TCFriendInvitations {
	/**
	 * Kept exactly as received, since no values are checked here.
	 */
	private String status;
	private String invitorId;// 邀请者ID
	private String updateTime;//更新时间 
	private String inviteeId;//被邀请者ID
	private TCUser invitorUser;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getInvitorId() {
		return invitorId;
	}
	public void setInvitorId(String invitorId) {
		this.invitorId = invitorId;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getInviteeId() {
		return inviteeId;
	}
	public void setInviteeId(String inviteeId) {
		this.inviteeId = inviteeId;
	}
	public TCUser getInvitorUser() {
		return invitorUser;
	}
	public void setInvitorUser(TCUser invitorUser) {
		this.invitorUser = invitorUser;
	}
	
	
}
