/*
 * Holds one task as an entry in a task list, serialized to JSON with snake_case names for the
 * multi-word fields and with null or empty values left out. The shorter constructor fills the core
 * fields and leaves the comment and description fields null. setLastComment and
 * setPlainTextDescription fill those fields afterwards.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.melbetro.task.mcp.util.TaskDescriptionText;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.welvelix.task.domain.Priority;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TaskListItemModel {

  @JsonProperty("task_id")
  private long             id;

  private String           title;

  private String           link;

  private boolean          completed;

  @JsonProperty("project_id")
  private Long             projectId;

  @JsonProperty("project_name")
  private String           projectName;

  private ProjectStatus    status;

  private List<ProjectLabel> labels;

  private TaskAssigneeModel assignee;

  @JsonProperty("due_date")
  private String           dueDate;

  @JsonProperty("created_date")
  private String           createdDate;

  @JsonProperty("days_overdue")
  private Integer          daysOverdue;

  private Priority         priority;

  @JsonProperty("comments_count")
  private int              commentsCount;

  @JsonProperty("last_comment_date")
  private String           lastCommentDate;

  @JsonProperty("last_comment_author")
  private TaskAssigneeModel lastCommentAuthor;

  private List<TaskChange> changes;

  private String           description;

  @JsonProperty("description_truncated")
  private Boolean          descriptionTruncated;

  public TaskListItemModel(long id, String title, String link, boolean completed,
                           Long projectId, String projectName, ProjectStatus status,
                           List<ProjectLabel> labels, TaskAssigneeModel assignee, String dueDate,
                           String createdDate, Integer daysOverdue, Priority priority, int commentsCount,
                           List<TaskChange> changes) {
    // Relies on the all-args constructor taking fields in declaration order, so the four nulls
    // land in lastCommentDate, lastCommentAuthor, description and descriptionTruncated; reordering
    // the fields would shift these arguments.
    this(id, title, link, completed, projectId, projectName, status, labels, assignee, dueDate,
         createdDate, daysOverdue, priority, commentsCount, null, null, changes, null, null);
  }

  public void setPlainTextDescription(String plainText) {
    String cut = TaskDescriptionText.cut(plainText);
    this.description = cut;
    // The flag is TRUE only when the cut text is shorter than its input; otherwise it stays null,
    // which NON_EMPTY drops from the JSON instead of writing false.
    this.descriptionTruncated = (cut != null && cut.length() < plainText.length()) ? Boolean.TRUE : null;
  }

  /**
   * Date and author are set together, so the two comment fields always come from the same call.
   */
  public void setLastComment(String date, TaskAssigneeModel author) {
    this.lastCommentDate = date;
    this.lastCommentAuthor = author;
  }
}
