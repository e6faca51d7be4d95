/*
 * A lighter task view for search results: id, title, link, completion, and the project, status and
 * labels.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A search hit; a task without a status has no project, status nor labels.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TaskSearchResultModel {

  @JsonProperty("task_id")
  private long               id;

  private String             title;

  private String             link;

  private boolean            completed;

  @JsonProperty("project_id")
  private Long               projectId;

  @JsonProperty("project_name")
  private String             projectName;

  private ProjectStatus      status;

  private List<ProjectLabel> labels;

}
