/*
 * Carries one user's profile as a serializable bean of text fields plus an optional TCVIP record.
 * Every value, including scores, flags, times and ids, is stored as a String with no parsing or
 * validation, so callers must convert and compare the values themselves. The getters and setters
 * only read and write the fields.
 */
package belrevex.community.model;

import java.io.Serializable;

public class TCUser implements Serializable{

	/**
	 * This fixed value lets earlier serialized TCUser data still deserialize; editing it, or
	 * changing the fields incompatibly, breaks reading of stored copies.
	 */
	private static final long serialVersionUID = -569402567276430557L;
	
	private String id;//用户ID
	private String email;//用户的邮箱
	private String gender;//用户的性别
	private String nickname;//用户的昵称
	private String place;//用户所在城市
	/**
	 * statusCode and status are separate fields, and no code here keeps them consistent, so each
	 * caller decides which one to check.
	 */
	private String statusCode;//状态码
	private String status;//总状态码
	private String headImage;//用户头像
	/**
	 * Set independently of headImage; nothing here moves a value from this field into headImage.
	 */
	private String headImageToVerify; //未审核通过的头像
	private String loginUdid; //登陆iUdid
	private String lastLoginTime; //最后更新时间
	/**
	 * Flag-like fields such as this one, inSilenceList and inPrivacy are Strings, so tests must
	 * compare text values rather than booleans; null means the value was never set.
	 */
	private String isEmailValidated; //邮箱是否已验证
	private String skinId; //皮肤ID
	private String backgroundImageId; //个人背景图片
	private String registerUdid; //注册iUdid 
	/**
	 * Like lastLoginTime, this is kept as text with no format enforced, so any ordering or date
	 * arithmetic needs parsing first.
	 */
	private String registerTime;
	private String phoneToken;
	private String inSilenceList; //是否在禁言列表
	private String inPrivacy; //是否在隐私身份列表
	private String constellation; //星座
	private String signature; //签名
	private String placeDictionary; //地区字典编
	private String birthday; //生日
	/**
	 * A numeric value held as text: comparing two scores as Strings orders them lexically, so "9"
	 * sorts after "10". Parse the values before comparing them.
	 */
	private String score; //积分(贡献值)
	private String scoreLevel;//等级
	/**
	 * The three shenqu fields are independent; setting shenquServer does not update
	 * shenquServerName, and setting shenquServerName does not update shenquServer.
	 */
	private String shenquName;//所选身份
	private String shenquServerName;//所选服务器
	private String shenquServer;//所填服务器
	private String verifyStatus;//审核状态
	/**
	 * 会员信息
	 */
	private TCVIP vipUserDTO;

	public String getBackgroundImageId() {
		return backgroundImageId;
	}

	public void setBackgroundImageId(String backgroundImageId) {
		this.backgroundImageId = backgroundImageId;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getHeadImageToVerify() {
		return headImageToVerify;
	}

	public void setHeadImageToVerify(String headImageToVerify) {
		this.headImageToVerify = headImageToVerify;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInPrivacy() {
		return inPrivacy;
	}

	public void setInPrivacy(String inPrivacy) {
		this.inPrivacy = inPrivacy;
	}

	public String getInSilenceList() {
		return inSilenceList;
	}

	public void setInSilenceList(String inSilenceList) {
		this.inSilenceList = inSilenceList;
	}

	public String getIsEmailValidated() {
		return isEmailValidated;
	}

	public void setIsEmailValidated(String isEmailValidated) {
		this.isEmailValidated = isEmailValidated;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getLoginUdid() {
		return loginUdid;
	}

	public void setLoginUdid(String loginUdid) {
		this.loginUdid = loginUdid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoneToken() {
		return phoneToken;
	}

	public void setPhoneToken(String phoneToken) {
		this.phoneToken = phoneToken;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPlaceDictionary() {
		return placeDictionary;
	}

	public void setPlaceDictionary(String placeDictionary) {
		this.placeDictionary = placeDictionary;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getRegisterUdid() {
		return registerUdid;
	}

	public void setRegisterUdid(String registerUdid) {
		this.registerUdid = registerUdid;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreLevel() {
		return scoreLevel;
	}

	public void setScoreLevel(String scoreLevel) {
		this.scoreLevel = scoreLevel;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSkinId() {
		return skinId;
	}

	public void setSkinId(String skinId) {
		this.skinId = skinId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(String verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	public TCVIP getVipUserDTO() {
		return vipUserDTO;
	}

	/**
	 * Stores the given reference, so later changes to that TCVIP object show through this user.
	 */
	public void setVipUserDTO(TCVIP vipUserDTO) {
		this.vipUserDTO = vipUserDTO;
	}

	public String getShenquName() {
		return shenquName;
	}

	public void setShenquName(String shenquName) {
		this.shenquName = shenquName;
	}

	public String getShenquServer() {
		return shenquServer;
	}

	public void setShenquServer(String shenquServer) {
		this.shenquServer = shenquServer;
	}

	public String getShenquServerName() {
		return shenquServerName;
	}

	public void setShenquServerName(String shenquServerName) {
		this.shenquServerName = shenquServerName;
	}
}
