/*
 * One change log record as services read it. It carries the task entity itself.
 */
package org.welvelix.task.dto;

import org.welvelix.task.domain.Task;

import lombok.Data;

@Data
public class ChangeLogEntry {
  private long   id;

  private Task   task;

  private String author;

  private String actionName;

  private String target;

  /** Milliseconds since the epoch. */
  private long   createdTime;
}
