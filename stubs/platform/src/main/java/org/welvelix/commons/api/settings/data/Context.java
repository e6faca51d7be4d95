package org.welvelix.commons.api.settings.data;

import lombok.Value;

/** Stand-in for the platform's setting context: a kind (USER) and the id of one, such as a user name. */
@Value
public class Context {
  public static final Context USER = new Context("USER", null);

  String                      name;

  String                      id;

  public Context id(String contextId) {
    return new Context(name, contextId);
  }
}
