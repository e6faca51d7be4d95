package org.welvelix.commons.api.notification.model;

import lombok.Value;

/** Stand-in for the platform's typed name of a notification parameter. */
@Value
public class ArgumentLiteral<T> {
  Class<T> type;

  String   key;
}
