package io.melbetro.task.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How a user views the tasks of a project (0 for his own tasks) in a tab: grouped and ordered by
 * which field.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskFilterSetting {

  public static final List<String> TAB_VIEWS = List.of("list", "board");

  /** The groupings of the task list; blank for none. */
  public static final List<String> GROUP_BY  = List.of("none", "project", "status", "label", "dueDate", "assignee");

  /** The orders of the task list; blank for the default one. */
  public static final List<String> ORDER_BY  = List.of("title", "priority", "dueDate", "createdTime", "rank");

  private long                     projectId;

  private String                   tabView;

  private String                   groupBy;

  private String                   orderBy;
}
