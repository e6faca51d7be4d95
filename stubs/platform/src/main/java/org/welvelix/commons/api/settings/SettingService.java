package org.welvelix.commons.api.settings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.welvelix.commons.api.settings.data.Context;
import org.welvelix.commons.api.settings.data.Scope;

/** Stand-in for the platform's setting service: values per context, scope and key, in memory. */
public class SettingService {

  private final Map<List<Object>, SettingValue<?>> values = new ConcurrentHashMap<>();

  public void set(Context context, Scope scope, String key, SettingValue<?> value) {
    values.put(List.of(context, scope, key), value);
  }

  public SettingValue<?> get(Context context, Scope scope, String key) { // NOSONAR
    return values.get(List.of(context, scope, key));
  }
}
