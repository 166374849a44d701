/*
 * Carries only the file name returned by an upload.
 */
package belrevex.community.model;

/**
 * @描述: 上传文件的结果
 */
public class TCUploadImage {
	private String fileName; // 服务器上的文件名

	public String getFileName() {
		return fileName;
	}
}
