/*
 * A user as shown on tasks and comments (assignee, coworker, creator or comment author): username
 * and full_name.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskAssigneeModel {

  private String username;

  @JsonProperty("full_name")
  private String fullName;

}
