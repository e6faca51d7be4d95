/*
 * Records one change to a task field: which field changed, its old and new values as strings, an
 * optional date, a creation time and an author. The field name is meant to be one of the FIELD_
 * constants below.
 */
package org.welvelix.task.model;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskFieldChange {

  public static final String FIELD_STATUS = "status";

  public static final String FIELD_PROJECT = "project";

  public static final String FIELD_DUE_DATE = "due_date";

  public static final String FIELD_ASSIGNEE = "assignee";

  public static final String FIELD_COMPLETED = "completed";

  /** field name: status | due_date | assignee | project | completed */
  private String field;

  private String oldValue;

  private String newValue;

  private Date newDate;

  /**
   * A primitive long, unlike the Date field, so it reads 0 rather than null when it was never set.
   */
  private long createdTime;

  private String author;
}
