package org.welvelix.task.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dao.TaskQuery;
import org.welvelix.task.dto.ChangeLogEntry;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.model.TaskChangeFilter;
import org.welvelix.task.model.TaskChanges;
import org.welvelix.task.model.TaskFieldChange;
import org.welvelix.task.model.TaskTextSearchResult;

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

  /** Removes the task, with its comments and change log. */
  void removeTask(long id) throws EntityNotFoundException;

  /** A copy of the task, "Copy of" its title, with its labels, created by the user. */
  TaskDto cloneTask(long id, String user) throws EntityNotFoundException;

  /** The users mentioned in the task's comments. */
  Set<String> getMentionedUsers(long taskId);

  Set<String> getCoworker(long taskId);

  /**
   * The tasks whose title or description hold the words of the text, among those the identity may
   * see, in the project when one is given; open tasks first, completed ones only on request.
   */
  TaskTextSearchResult searchTasks(String text, Long projectId, boolean includeCompleted, int limit,
                                   Identity identity) throws IllegalAccessException, ObjectNotFoundException;

  /** The tasks of the user, as assignee or coworker, narrowed by the filter. */
  TaskQuery getAssignedTasksQuery(String user, TaskChangeFilter filter);

  /** The tasks of the project, narrowed by the filter. */
  TaskQuery getProjectTasksQuery(long projectId, TaskChangeFilter filter);

  List<TaskDto> findTasks(TaskQuery query, int offset, int limit);

  long countTasks(TaskQuery query);

  /** The changes of the task since the date, oldest first, and its newest change log when asked. */
  TaskChanges getTaskChanges(TaskDto task, Date since, boolean withChangeLog);

  /** The field changes since the date that a task's change log, newest first, tells. */
  List<TaskFieldChange> getTaskChanges(TaskDto task, List<ChangeLogEntry> newestFirst, Date since);

  /** The changes since the date of each task, read at once for all. */
  Map<Long, List<TaskFieldChange>> getTasksChanges(List<TaskDto> tasks, Date since);
}
