package org.welvelix.container.xml;

import lombok.Data;

/** Stand-in for the kernel's named value parameter of a component's configuration. */
@Data
public class ValueParam {
  private String name;

  private String value;
}
