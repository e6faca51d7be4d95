/*
 * A status column as services exchange it, with its project embedded.
 */
package org.welvelix.task.dto;

import lombok.Data;

@Data
public class StatusDto {
  private Long       id;

  private String     name;

  private Integer    rank;

  private ProjectDto project;
}
