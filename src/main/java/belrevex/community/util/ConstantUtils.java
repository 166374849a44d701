/*
 * Holds the version-check endpoint and the integer codes that label requests and commands. Every
 * code is distinct, so anything that compares codes can tell them apart.
 */
package belrevex.community.util;

public class ConstantUtils {
	public static final String versionUrl = "http://update-server.example:9999/version"; //版本号检测域名地址
	public static final int TCCoverActivity_checkversion = 1020;//版本号检测命令
	public static final int TCNews_req = 1030;//新闻数据请求
	public static final int TCDetailsActivity_Reply = 1011;//回复微博
	public static final int TCDetailsActivity_Update = 1012;//对微博回复点赞
	public static final int TCDetailsActivity_zan = 1013;//对先前话题的点赞
	public static final int TCPosting_Flag = 1014;//发微博
	public static final int TCPosting_PostImage = 1015;//发图片
	public static final int TCPosting_getText = 1016;//获取搜狗识别文字
	public static final int TCPostListActivity_forum = 1017;//转发Topic
	public static final int TCPostListActivity_postList = 1018;
	public static final int TCViewCommunity_req_fourmsTopic = 1019;//话题列表
	public static final int TCViewCommunity_req_fourmsTopic_1 =1021;
	public static final int TCPosting_PostAudio = 1022; //发布语音
}
