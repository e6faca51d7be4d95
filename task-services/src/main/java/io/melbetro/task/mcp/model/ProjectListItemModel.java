/*
 * One project of a project list as JSON, with project_id and space_id as keys.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ProjectListItemModel {

  @JsonProperty("project_id")
  private long   id;

  private String name;

  private String description;

  @JsonProperty("space_id")
  private Long   spaceId;

}
