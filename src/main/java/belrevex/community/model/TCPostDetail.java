/*
 * Models a post detail page: the post, its vote, its user, the reply and author lists, a page
 * count, and large and small image paths. All scalars are Strings, and the list element types come
 * from the generic arguments that the reflective parser reads.
 */
package belrevex.community.model;

import java.util.ArrayList;

public class TCPostDetail {
	private TCUser user;
	/**
	 * Kept as text, so page arithmetic needs the caller to parse it.
	 */
	private String pageCount;
	private ArrayList<TCReplyList> replyList;
	private ArrayList<TCUser> authorList;
	private TCPostList post;
	private TCVote vote;
	private String imagePath; // 大图片路径
	private String zipImagePath; // 小图片路径

	public TCUser getUser() {
		return user;
	}

	public void setUser(TCUser user) {
		this.user = user;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public TCPostList getPost() {
		return post;
	}

	public void setPost(TCPostList post) {
		this.post = post;
	}

	public ArrayList<TCUser> getAuthorList() {
		return authorList;
	}

	public void setAuthorList(ArrayList<TCUser> authorList) {
		this.authorList = authorList;
	}

	public ArrayList<TCReplyList> getReplyList() {
		return replyList;
	}

	public void setReplyList(ArrayList<TCReplyList> replyList) {
		this.replyList = replyList;
	}

	public TCVote getVote() {
		return vote;
	}

	public void setVote(TCVote vote) {
		this.vote = vote;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getZipImagePath() {
		return zipImagePath;
	}

	public void setZipImagePath(String zipImagePath) {
		this.zipImagePath = zipImagePath;
	}

}
