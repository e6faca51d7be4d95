package org.welvelix.commons.api.notification.model;

import lombok.Value;

/** Stand-in for the platform's key of a notification plugin: its id. */
@Value
public class PluginKey {
  String id;

  public static PluginKey key(String id) {
    return new PluginKey(id);
  }
}
