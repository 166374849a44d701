/*
 * Holds five path strings as a serializable bean with no logic: one general image path, and paths
 * for post audio, post images, post image thumbnails and user head images.
 */
package belrevex.community.model;

import java.io.Serializable;

public class TCSystemPath implements Serializable {
	/**
	 * This fixed value lets earlier serialized instances still load while the fields stay
	 * compatible; changing it makes old serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = -6160838736074151254L;

	private String imagePath;
	private String postAudioPath;
	private String postImagePath;
	private String postImageThumbnailPath;
	private String userHeadImagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getPostAudioPath() {
		return postAudioPath;
	}

	public void setPostAudioPath(String postAudioPath) {
		this.postAudioPath = postAudioPath;
	}

	public String getPostImagePath() {
		return postImagePath;
	}

	public void setPostImagePath(String postImagePath) {
		this.postImagePath = postImagePath;
	}

	public String getPostImageThumbnailPath() {
		return postImageThumbnailPath;
	}

	public void setPostImageThumbnailPath(String postImageThumbnailPath) {
		this.postImageThumbnailPath = postImageThumbnailPath;
	}

	public String getUserHeadImagePath() {
		return userHeadImagePath;
	}

	public void setUserHeadImagePath(String userHeadImagePath) {
		this.userHeadImagePath = userHeadImagePath;
	}
}
