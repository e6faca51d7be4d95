package org.welvelix.services.listener;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the platform's event: its name, its source and its data. */
@Getter
@AllArgsConstructor
public class Event<S, D> {
  private final String eventName;

  private final S      source;

  private final D      data;
}
