/*
 * A task as services exchange it. Its status and, through the status, its project are carried as
 * DTOs. It has no label set and no search text field.
 */
package org.welvelix.task.dto;

import java.util.Date;
import java.util.Set;

import org.welvelix.task.domain.Priority;

import lombok.Data;

@Data
public class TaskDto {
  private long        id;

  private String      title;

  private String      description;

  private Priority    priority;

  private String      assignee;

  private Set<String> coworker;

  private Set<String> watcher;

  private StatusDto   status;

  private boolean     completed;

  private int         rank;

  private String      createdBy;

  private Date        createdTime;

  private Date        startDate;

  private Date        endDate;

  private Date        dueDate;
}
