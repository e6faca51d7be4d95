package org.welvelix.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/** Stand-in for the platform's analytics record: a module's operation by a user, with its parameters. */
@Data
public class StatisticData {
  private String              module;

  private String              operation;

  private String              userId;

  private Map<String, Object> parameters = new LinkedHashMap<>();
}
