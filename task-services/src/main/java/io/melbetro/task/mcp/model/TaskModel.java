/*
 * The full JSON view of a task: its own fields, its project, status and labels, the users tied to
 * it, and its dates as strings.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.welvelix.task.domain.Priority;

/**
 * A whole task, dates as ISO-8601 strings; empty fields are left out of the JSON.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TaskModel {

  @JsonProperty("task_id")
  private long                    id;

  private String                  title;

  private String                  description;

  private String                  link;

  private boolean                 completed;

  /**
   * A boxed Long, so a task with no project has a null here and project_id is left out.
   */
  @JsonProperty("project_id")
  private Long                    projectId;

  @JsonProperty("project_name")
  private String                  projectName;

  private ProjectStatus           status;

  /**
   * An empty list is left out of the JSON just like a null one, under the class's NON_EMPTY rule;
   * the same holds for coworkers.
   */
  private List<ProjectLabel>      labels;

  private TaskAssigneeModel       assignee;

  private List<TaskAssigneeModel> coworkers;

  private Priority                priority;

  @JsonProperty("start_date")
  private String                  startDate;

  @JsonProperty("due_date")
  private String                  dueDate;

  @JsonProperty("created_date")
  private String                  createdDate;

  /**
   * The user who created the task, written under created_by with the same shape as the assignee.
   */
  @JsonProperty("created_by")
  private TaskAssigneeModel       createdBy;

}
