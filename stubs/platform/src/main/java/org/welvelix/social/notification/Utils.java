package org.welvelix.social.notification;

import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.social.core.manager.IdentityManager;

/** Stand-in for the platform's notification helpers of the social services. */
public class Utils {

  private Utils() {
  }

  public static IdentityManager getIdentityManager() {
    return CommonsUtils.getService(IdentityManager.class);
  }
}
