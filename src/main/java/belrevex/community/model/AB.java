package belrevex.community.model;

/**
 * Element of Area's lists. No caller reads a member, so it holds none.
 */
public class AB {
}
