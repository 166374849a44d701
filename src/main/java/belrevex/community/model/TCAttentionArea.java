/*
 * Followed-forums reply; each entry's image path is relative, so it must be joined with
 * resourceUrl before loading.
 */
package belrevex.community.model;

import java.util.ArrayList;

/**
 * @描述: 关注的论坛列表
 */
public class TCAttentionArea {
	private String resourceUrl; // 资源路径
	private ArrayList<TCAttention> forumList;

	public String getResourceUrl() {
		return resourceUrl;
	}

	public ArrayList<TCAttention> getForumList() {
		return forumList;
	}
}
