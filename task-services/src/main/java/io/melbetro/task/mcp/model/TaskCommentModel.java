/*
 * One comment of a task as JSON: its id, the task's id, author, text, date and the comment it
 * answers.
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
public class TaskCommentModel {

  @JsonProperty("comment_id")
  private long              id;

  @JsonProperty("task_id")
  private long              taskId;

  private TaskAssigneeModel author;

  private String            text;

  private String            date;

  /**
   * Null when there is no parent comment; the class's NON_EMPTY rule then leaves the key out.
   */
  @JsonProperty("parent_comment_id")
  private Long              parentCommentId;

}
