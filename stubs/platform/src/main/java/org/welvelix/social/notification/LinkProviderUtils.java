package org.welvelix.social.notification;

import org.welvelix.social.core.identity.model.Profile;

/** Stand-in for the platform's links in notifications, on the host's base URL. */
public class LinkProviderUtils {

  private LinkProviderUtils() {
  }

  /** The host's address, port {@code platform.port}. */
  public static String getBaseUrl() {
    return "http://localhost:" + Integer.getInteger("platform.port", 8080);
  }

  /** The permanent link of an object: a task, a project, a user ... */
  public static String getRedirectUrl(String type, String id) {
    return getBaseUrl() + "/portal/permlink/" + type + "/" + id;
  }

  public static String getUserAvatarUrl(Profile profile) {
    return getBaseUrl() + "/portal/avatar/" + profile.getProperty("username");
  }
}
