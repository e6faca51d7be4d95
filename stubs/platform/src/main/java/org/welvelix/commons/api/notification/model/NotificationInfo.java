package org.welvelix.commons.api.notification.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/** Stand-in for the platform's notification: its plugin, its recipient and its parameters. */
@Getter
public class NotificationInfo {

  private final Map<String, String> ownerParameter = new HashMap<>();

  private String                    to;

  private PluginKey                 key;

  public static NotificationInfo instance() {
    return new NotificationInfo();
  }

  public NotificationInfo setTo(String to) {
    this.to = to;
    return this;
  }

  public NotificationInfo key(PluginKey key) {
    this.key = key;
    return this;
  }

  public NotificationInfo with(String name, String value) {
    ownerParameter.put(name, value);
    return this;
  }

  public String getValueOwnerParameter(String name) {
    return ownerParameter.get(name);
  }
}
