/*
 * One page of private messages together with the user records they involve; pageCount is kept as a
 * string for the caller to parse.
 */
package belrevex.community.model;

import java.util.ArrayList;

/**
 * @描述: 私信列表
 */
public class TCMessageArea {
	private String pageCount;
	private ArrayList<TCMessage> messageList;
	private ArrayList<TCUser> userList;

	public String getPageCount() {
		return pageCount;
	}

	public ArrayList<TCMessage> getMessageList() {
		return messageList;
	}

	public ArrayList<TCUser> getUserList() {
		return userList;
	}
}
