package org.welvelix.commons.api.settings.data;

import lombok.Value;

/** Stand-in for the platform's setting scope: a kind (APPLICATION) and the id of one. */
@Value
public class Scope {
  public static final Scope APPLICATION = new Scope("APPLICATION", null);

  String                    name;

  String                    id;

  public Scope id(String scopeId) {
    return new Scope(name, scopeId);
  }
}
