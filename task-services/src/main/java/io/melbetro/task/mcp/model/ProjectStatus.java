/*
 * A task's status within its project as JSON: status_id, its name and its board column position.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProjectStatus {

  @JsonProperty("status_id")
  private Long   id;

  private String name;

  @JsonProperty("column_position")
  private int    columnPosition;

}
