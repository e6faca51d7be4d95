/*
 * A project label as the tools write it in JSON, with its id under label_id.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProjectLabel {

  @JsonProperty("label_id")
  private long   id;

  private String name;

}
