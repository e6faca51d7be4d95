package org.welvelix.commons.utils;

import org.welvelix.container.ExoContainerContext;

/** Stand-in for the platform's service lookup helper. */
public class CommonsUtils {

  private CommonsUtils() {
  }

  public static <T> T getService(Class<T> type) {
    return ExoContainerContext.getService(type);
  }
}
