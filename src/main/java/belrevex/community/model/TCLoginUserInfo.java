/*
 * Login result that TCRegister writes to a file with ObjectOutputStream. The nested TCUser,
 * TCSystemPath and TCAreaList objects must all be Serializable for that write to succeed.
 */
package belrevex.community.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @描述:登陆信息实体类
 */
public class TCLoginUserInfo implements Serializable {

	/**
	 * A fixed value keeps files written earlier readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 607443533303690629L;
	private TCUser user; // 用户
	private TCSystemPath systemPath; // 路径
	private ArrayList<TCAreaList> areaList; // 论坛

	public TCUser getUser() {
		return user;
	}

	public void setUser(TCUser user) {
		this.user = user;
	}

	public TCSystemPath getSystemPath() {
		return systemPath;
	}

	public void setSystemPath(TCSystemPath systemPath) {
		this.systemPath = systemPath;
	}

	public ArrayList<TCAreaList> getAreaList() {
		return areaList;
	}

	public void setAreaList(ArrayList<TCAreaList> areaList) {
		this.areaList = areaList;
	}
}
