package org.welvelix.task.dto;

import java.util.Set;

import lombok.Data;

@Data
public class ProjectDto {
  private long        id;

  private String      name;

  private String      description;

  private String      color;

  /** Users ("john") and group roles ("manager:/spaces/x") managing the project. */
  private Set<String> manager;

  private Set<String> participator;
}
