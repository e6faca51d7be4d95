/*
 * Pairs a task's structured field-change records with its change-log entries; with the no-args
 * constructor, both lists start out null until they are set.
 */
package org.welvelix.task.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.welvelix.task.dto.ChangeLogEntry;

/**
 * Structured field-change history for a task.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskChanges {
  private List<TaskFieldChange> changes;
  private List<ChangeLogEntry> changeLog;
}
