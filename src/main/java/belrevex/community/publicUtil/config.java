/*
 * Holds app-wide settings and server request paths as public static, non-final fields that other
 * classes read directly. A request URL is built by joining TCIP and one of the req_ paths, as the
 * password screen does with TCIP plus req_changePassword. For that reason every path here is
 * relative and has no leading slash, while TCIP ends with one. Because nothing is final, any class
 * can reassign a value at runtime and every reader then sees the change; the flow settings screen
 * writes isFlow this way.
 */
package belrevex.community.publicUtil;

/**
 *全局变量，包括IP，接口
 */
public class config {
	public static  String APPID = "YOUR_APP_ID";
	public static  String APPKEY= "PT1KQqiPrg7iBNOZQMFVLMvmyt8qq5bJgDDsAfiSpFKouPKAhPjQYPYamk57IHqY";
	public static String udid="Cw1bDVRYXwwNDVNQUA0MXFBYDQkKCVAKWQtcWllRWF8MAwxHEAYOAgYOCQEIQhIGCwYOAE8eBwUGDQ4kPAcAAw0IAV5dX0ApSw";
	//流量设置开关，1为开启，0为关闭
	 public static int isFlow = 0;
    /**
     * This is the base address for every request; it ends with a slash because the req_ paths are
     * appended without one.
     */
    public static  String TCIP = "http://community-api.example/"  ;
    public static  String FORUMId = "92013" ;
    /**
     * This is stored as the string "0", not as an int like isFlow, so any comparison with it must
     * be on text.
     */
    public static String isBelrevex="0";
    /**
     * Each path from here on is appended to TCIP. The paths fall under several prefixes:
     * community/, user/, forum/ and gus/v2/.
     */
    public static String req_giftList="community/activity/findDailyGiftBagList";
    public static String req_CDKEY="community/activity/pickDailyGift";
    public static String req_getSevers="community/forum/getSevers";
    public static String req_getOptions = "community/forum/getOptions" ;
    public static String req_votePost = "community/user/votePost" ;  
    
    public static String req_stratagy="community/forum/findStrategyTypeList";
    public static String req_gameList="community/conf/gameListAndroid";
    	///********************User model 相关接口*********************///
    public static String req_logout = "user/logout" ;  
    public static String req_logIn = "community/user/login" ;  
    public static String req_shenquLogIn = "community/user/shenquLogin" ;
    public static String req_friendList = "community/friend/getFriends" ;  
    public static String req_special_friendList = "community/friend/getSpecialFriends" ; 
    public static String req_deleteFriend = "community/friend/deleteFriend" ;
    public static String req_deleteSpecialFriend = "community/friend/deleteSpecialFriend" ;
    public static String req_searchUser = "community/user/searchUser" ;
    public static String req_findRecommendUserList = "community/user/findRecommendUserList" ;
    public static String req_searchFriend = "community/user/searchFriend" ;
    public static String req_addSpecialFriend = "community/friend/addSpecialFriend" ;
    public static String req_requestFriend = "community/friend/getFriendInvitations" ;  
    public static String req_tarenxinxi = "community/user/getFriendInfo" ;  
    public static String req_shenquServerList = "community/user/shenquServerList" ; 
    public static String req_setPrivacy = "community/user/setPrivacy" ;  
    public static String req_changeSkinPassword = "user/changeSkinPassword" ;  
    public static String req_changeSkin = "community/user/changeSkin" ; 
    public static String req_changeBackground = "community/user/changeBackground" ; 
    public static String req_changeHeadImage = "community/user/changeHeadImage" ; 
    public static String req_changeProfile = "community/user/changeProfile" ; 
    public static String req_tryVip = "user/tryVip" ; 
    public static String req_checkVersion = "community/conf/checkVersion" ; 
    public static String req_MyPostList = "community/user/myPostList" ;  
    public static String req_MyReplyList = "community/user/myReplyList" ;  
    public static String req_postList = "community/forum/postList" ; 
    public static String req_getPost = "community/forum/getPost" ; 
    public static String req_reply = "community/user/reply" ; 
    public static String req_searchPost = "community/forum/searchPost" ; 
    /**
     * req_fourmsTopic and req_forumList hold the same path, so both reach the same endpoint;
     * changing one does not change the other.
     */
    public static String req_fourmsTopic = "community/attention/findAttentions" ;//Topic  
    public static String req_forumList = "community/attention/findAttentions" ;//forum
    public static String req_addAttention = "community/attention/addAttention" ; 
    public static String req_removeAttention = "community/attention/removeAttention" ; 
    public static String req_uploadFile = "community/upload/uploadFiles" ; 
    public static String req_uploadAudio = "community/upload/uploadAudio" ; 
    public static String req_post = "community/user/post" ; 
    public static String req_like = "community/user/like" ; 
    public static String req_messageUnreadCount = "community/message/getUnreadCount" ; 
    public static String req_getMessage = "community/message/getMessages" ; 
    public static String req_sendMessage = "community/message/sendMessage" ; 
    public static String req_getMessageByFriendId = "community/message/getMessageByFriendId" ; 
    public static String req_deleteByFriendId = "community/message/deleteByFriendId" ; 
   
    //套装topic相关数据
   
    public static String req_topicRemarkList = "forum/topicRemarkList" ;  
    public static String req_remarkTopict = "user/remarkTopic" ;   
    /**
     * The friend-invitation, login, registration, VIP and password paths below use the gus/v2/
     * prefix instead of community/. req_changePassword is the path the password screen calls after
     * prepending TCIP.
     */
    public static String req_addFriend = "gus/v2/friend/sendFriendInvitation" ;   
  
    public static String req_refuseFriendInvitation = "gus/v2/friend/refuseFriendInvitation" ;   
    public static String req_acceptFriendInvitation = "gus/v2/friend/acceptFriendInvitation" ;   
    public static String req_logInPlatform = "gus/v2/user/login" ;
    public static String req_register = "gus/v2/user/registerUser" ;   
    public static String req_openVip = "gus/v2/vip/openVip" ;   
    public static String req_resetPassword = "gus/v2/user/resetPasswordRequest" ;   
    public static String req_getFriendCountOfApp = "gus/v2/friend/getFriendCountOfApp" ;   
    public static String req_modifyPhoneToken = "gus/v2/user/modifyPhoneToken" ;   
    public static String req_changePassword = "gus/v2/user/changePassword" ;   
    
}
