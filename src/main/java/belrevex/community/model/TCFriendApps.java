package belrevex.community.model;

/**
 * @描述: 好友的应用
 *
 * Element of TCFriendInfoArea.friendApps. No caller reads a member, so it holds none and the
 * parser skips the keys of each entry.
 */
public class TCFriendApps {
}
