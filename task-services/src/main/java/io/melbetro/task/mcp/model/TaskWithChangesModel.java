/*
 * Extends the change-log task model with a list of task changes. The constructor hands the task
 * and its change logs to the parent first, then stores the changes. Empty values are left out of
 * the JSON.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TaskWithChangesModel extends TaskWithChangeLogModel {

  private List<TaskChange> changes;

  public TaskWithChangesModel(TaskModel model, List<TaskChangeLog> changeLogs,
      List<TaskChange> changes) {
    super(model, changeLogs);
    this.changes = changes;
  }

}
