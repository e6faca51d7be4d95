package org.welvelix.task.service;

import java.util.List;

import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;

public interface TaskService {

  TaskDto getTask(long id) throws EntityNotFoundException;

  TaskDto createTask(TaskDto task);

  /**
   * Saves the changes of a task, writes them to its change log and broadcasts the update once
   * committed.
   */
  TaskDto updateTask(TaskDto task) throws EntityNotFoundException;

  /**
   * Moves the tasks to the status, all or none: the identity must be allowed to edit each task and
   * to see the status's project.
   */
  List<TaskDto> moveTasks(List<Long> taskIds, long statusId, Identity identity) throws IllegalAccessException,
                                                                                  EntityNotFoundException;

  /**
   * Takes the user off the tasks, as assignee or as coworker, all or none.
   */
  List<TaskDto> unassignTasks(List<Long> taskIds, Identity identity) throws ObjectNotFoundException;
}
