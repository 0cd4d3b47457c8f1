package net.sollatro.oce.model.community;

/**
 * Subclass of CommunityGenerator that declares no members of its own.
 */
public class CommunityListConfig extends CommunityGenerator {
}
