package org.welvelix.social.core.identity.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/** Stand-in for the platform's social profile: a full name and named properties (firstName, lastName, email). */
@Data
public class Profile {
  private String              fullName;

  private Map<String, Object> properties = new HashMap<>();

  public Object getProperty(String name) {
    return properties.get(name);
  }
}
