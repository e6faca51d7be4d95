package org.welvelix.social.metadata.favorite;

/** Stand-in for the platform's favorites: the task tools are given it and call nothing of it. */
public class FavoriteService {
}
