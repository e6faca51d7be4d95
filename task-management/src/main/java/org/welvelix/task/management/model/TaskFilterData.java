package org.welvelix.task.management.model;

import org.welvelix.task.management.controller.TaskController_;

import juzu.request.Phase;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.With;

/**
 * What the task list shows: its project or label, its filters, grouping, ordering, view and page;
 * {@link #url()} lists it again, a {@code withX(value)} copy first changing one of them.
 */
@Data
@With
@AllArgsConstructor
public class TaskFilterData {
  private String  spaceGroupId;

  private Long    projectId;

  private Long    labelId;

  /** Label ids separated by commas. */
  private String  filterLabelIds;

  private String  statusId;

  /** overdue, today, tomorrow, upcoming or none. */
  private String  dueDate;

  private String  priority;

  private String  assignee;

  private Boolean showCompleted;

  private String  keyword;

  private String  groupBy;

  private String  orderBy;

  /** overdue, today, tomorrow, upcoming or none, from the filter panel. */
  private String  dueCategory;

  private String  viewType;

  private Integer page;

  public Phase.Resource.Dispatch url() {
    return TaskController_.listTasks(spaceGroupId, projectId, labelId, filterLabelIds, statusId, dueDate, priority, assignee,
                                     showCompleted, keyword, groupBy, orderBy, dueCategory, viewType, page);
  }
}
