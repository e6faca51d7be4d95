package org.welvelix.task.dao;

import java.util.List;

import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.task.domain.Task;

public class TaskHandler extends GenericDAO<Task, Long> {

  public TaskHandler(EntityManagerService entityManagerService) {
    super(entityManagerService, Task.class);
  }

  /** The task with its coworkers loaded, null when unknown. */
  public Task getTaskWithCoworkers(long id) {
    List<Task> tasks = query("SELECT t FROM TaskTask t LEFT JOIN FETCH t.coworker WHERE t.id = ?1", id);
    return tasks.isEmpty() ? null : tasks.get(0);
  }
}
