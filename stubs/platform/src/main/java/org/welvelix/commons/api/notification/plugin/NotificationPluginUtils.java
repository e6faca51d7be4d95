package org.welvelix.commons.api.notification.plugin;

import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.services.organization.OrganizationService;

/** Stand-in for the platform's notification helpers: a user's language, English unless his data names one. */
public class NotificationPluginUtils {

  private NotificationPluginUtils() {
  }

  public static String getLanguage(String userName) {
    OrganizationService.User user = CommonsUtils.getService(OrganizationService.class).getUser(userName);
    return user == null || user.getLanguage() == null ? "en" : user.getLanguage();
  }
}
