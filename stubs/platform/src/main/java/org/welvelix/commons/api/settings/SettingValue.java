package org.welvelix.commons.api.settings;

import lombok.Value;

/** Stand-in for the platform's setting value. */
@Value
public class SettingValue<T> {
  T value;

  public static <T> SettingValue<T> create(T value) {
    return new SettingValue<>(value);
  }
}
