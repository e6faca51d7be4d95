/*
 * A label as services exchange it, with its project given by id.
 */
package org.welvelix.task.dto;

import lombok.Data;

@Data
public class LabelDto {
  private long   id;

  private String name;

  private String color;

  private long   projectId;
}
