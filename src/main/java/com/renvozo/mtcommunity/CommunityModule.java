package com.renvozo.mtcommunity;

/**
 * The community module's registration point, handed to a host when it sets up its pages.
 */
public class CommunityModule {
}
