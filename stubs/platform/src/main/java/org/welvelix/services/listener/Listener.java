package org.welvelix.services.listener;

import lombok.Getter;
import lombok.Setter;

/** Stand-in for the platform's event listener; its name is the event it listens to. */
@Getter
@Setter
public abstract class Listener<S, D> {

  private String name;

  public abstract void onEvent(Event<S, D> event) throws Exception; // NOSONAR
}
