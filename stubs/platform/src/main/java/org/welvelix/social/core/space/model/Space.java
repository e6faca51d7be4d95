package org.welvelix.social.core.space.model;

import java.util.List;

import lombok.Data;

/** Stand-in for the platform's space: read from the platform's user data file. */
@Data
public class Space {
  private String       id;

  private String       prettyName;

  private String       displayName;

  private String       groupId;

  private List<String> managers = List.of();

  private List<String> members  = List.of();
}
