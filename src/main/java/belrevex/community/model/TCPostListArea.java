/*
 * Carries one page of post-list results as a plain mutable holder: a page count, the posts, their
 * authors, a separate top list and two image path strings. Nothing here ties authorList entries to
 * postList entries by index or count, so any code that reads both must pair them itself.
 */
package belrevex.community.model;

import java.util.ArrayList;

public class TCPostListArea {
	/**
	 * Kept as a String, so callers must parse it before doing any page arithmetic.
	 */
	private String pageCount;
	private ArrayList<TCPostList> postList;
	private ArrayList<TCUser> authorList;
	private String imagePath;
	private String zipImagePath;
	private ArrayList<TCPostList> topList;
	
	public ArrayList<TCPostList> getTopList() {
		return topList;
	}
	public void setTopList(ArrayList<TCPostList> topList) {
		this.topList = topList;
	}
	public String getPageCount() {
		return pageCount;
	}
	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
	public ArrayList<TCPostList> getPostList() {
		return postList;
	}
	public void setPostList(ArrayList<TCPostList> postList) {
		this.postList = postList;
	}
	public ArrayList<TCUser> getAuthorList() {
		return authorList;
	}
	public void setAuthorList(ArrayList<TCUser> authorList) {
		this.authorList = authorList;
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
