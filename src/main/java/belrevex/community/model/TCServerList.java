package belrevex.community.model;

/**
 * @描述: 服务器
 *
 * Element of TCServerListArea.serverList. No caller reads a member, so it holds none.
 */
public class TCServerList {
}
