package org.welvelix.task.storage;

import static org.welvelix.task.storage.EntityConverter.toDto;

import io.melbetro.task.mcp.util.TaskDescriptionText;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.dao.TaskQuery;
import org.welvelix.task.dao.condition.AggregateCondition;
import org.welvelix.task.dao.condition.Condition;
import org.welvelix.task.dao.condition.SingleCondition;
import org.welvelix.task.domain.ChangeLog;
import org.welvelix.task.domain.Task;
import org.welvelix.task.dto.ChangeLogEntry;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.model.TaskSearchFilter;
import org.welvelix.task.util.TaskUtil;

/**
 * The stored tasks and their change log, as DTOs.
 */
public class TaskStorage {

  private final DAOHandler daoHandler;

  public TaskStorage(DAOHandler daoHandler) {
    this.daoHandler = daoHandler;
  }

  /** The task, null when unknown. */
  public TaskDto getTaskById(long id) {
    return toDto(daoHandler.getTaskHandler().find(id));
  }

  public TaskDto createTask(TaskDto task) {
    return toDto(daoHandler.getTaskHandler().create(toEntity(new Task(), task)));
  }

  public TaskDto updateTask(TaskDto task) {
    return toDto(toEntity(daoHandler.getTaskHandler().find(task.getId()), task));
  }

  public void addTaskLog(long taskId, String author, String actionName, String target) {
    ChangeLog log = new ChangeLog();
    log.setTask(daoHandler.getTaskHandler().find(taskId));
    log.setAuthor(author);
    log.setActionName(actionName);
    log.setTarget(target);
    log.setCreatedTime(System.currentTimeMillis());
    daoHandler.getTaskLogHandler().create(log);
  }

  /** Removes the task with its comments and change log. */
  public void removeTask(long id) {
    Task task = daoHandler.getTaskHandler().find(id);
    daoHandler.getCommentHandler().query("SELECT c FROM TaskComment c WHERE c.task = ?1", task).forEach(daoHandler.getCommentHandler()::delete);
    daoHandler.getTaskLogHandler().query("SELECT l FROM TaskChangeLog l WHERE l.task = ?1", task).forEach(daoHandler.getTaskLogHandler()::delete);
    daoHandler.getTaskHandler().delete(task);
  }

  /** Puts on the task the labels of the other. */
  public void copyLabels(long fromTaskId, long toTaskId) {
    daoHandler.getTaskHandler().find(toTaskId).getLabels().addAll(daoHandler.getTaskHandler().find(fromTaskId).getLabels());
  }

  /** The coworkers of the task, none when unknown. */
  public Set<String> getCoworker(long taskId) {
    Task task = daoHandler.getTaskHandler().getTaskWithCoworkers(taskId);
    return task == null ? Set.of() : new HashSet<>(task.getCoworker());
  }

  public List<TaskDto> findTasks(TaskQuery query, int offset, int limit) {
    return daoHandler.getTaskHandler().findTasks(query, offset, limit).stream().map(EntityConverter::toDto).toList();
  }

  public long countTasks(TaskQuery query) {
    return daoHandler.getTaskHandler().countTasks(query);
  }

  /**
   * The tasks whose title or description hold every word of the filter's term, among those the
   * filter's user created, is assigned or coworker of, or whose project a user or a permission of
   * the filter manages or participates in, in its projects when it names some; newest first.
   */
  public List<TaskDto> findTasks(TaskSearchFilter filter) {
    TaskQuery query = new TaskQuery();
    for (String word : filter.getTerm().split(" ")) {
      query.add(new SingleCondition<>("like", "searchText", "%" + word + "%"));
    }
    List<String> user = List.of(filter.getUserId());
    query.add(new AggregateCondition(AggregateCondition.OR,
                                     List.<Condition> of(new SingleCondition<>("in", "createdBy", user),
                                                         new SingleCondition<>("in", "assignee", user),
                                                         new SingleCondition<>("in", "coworker", user),
                                                         new SingleCondition<>("in", "status.project.manager", filter.getPermissions()),
                                                         new SingleCondition<>("in", "status.project.participator", filter.getPermissions()))));
    if (filter.getProjectIds() != null && !filter.getProjectIds().isEmpty()) {
      query.setProjectIds(filter.getProjectIds());
    }
    return findTasks(query, filter.getOffset(), filter.getLimit());
  }

  /** A page of the task's change log, newest first; a negative limit means all. */
  public List<ChangeLogEntry> getTaskLogs(long taskId, int offset, int limit) {
    return logs("SELECT l FROM TaskChangeLog l WHERE l.task.id = ?1 ORDER BY l.createdTime DESC, l.id DESC", offset, limit, taskId);
  }

  /** The change log of the tasks since the date, newest first. */
  public List<ChangeLogEntry> getTaskLogsSince(List<Long> taskIds, Date since) {
    return logs("SELECT l FROM TaskChangeLog l WHERE l.task.id IN ?1 AND l.createdTime >= ?2 ORDER BY l.createdTime DESC, l.id DESC",
                0,
                -1,
                taskIds,
                since.getTime());
  }

  /** For each task, its latest entry of one of these actions before the date. */
  public List<ChangeLogEntry> getLatestTaskLogsBefore(List<Long> taskIds, Date before, Collection<String> actionNames) {
    return logs("SELECT l FROM TaskChangeLog l WHERE l.task.id IN ?1 AND l.id = (SELECT MAX(m.id) FROM TaskChangeLog m"
        + " WHERE m.task = l.task AND m.actionName IN ?3 AND m.createdTime < ?2)", 0, -1, taskIds, before.getTime(), actionNames);
  }

  private List<ChangeLogEntry> logs(String jpql, int offset, int limit, Object... parameters) {
    return daoHandler.getTaskLogHandler().queryPage(jpql, offset, limit, parameters).stream().map(EntityConverter::toDto).toList();
  }

  private Task toEntity(Task task, TaskDto dto) {
    BeanUtils.copyProperties(dto, task, "id", "coworker", "watcher");
    task.getCoworker().clear();
    if (dto.getCoworker() != null) {
      task.getCoworker().addAll(dto.getCoworker());
    }
    task.getWatcher().clear();
    if (dto.getWatcher() != null) {
      task.getWatcher().addAll(dto.getWatcher());
    }
    task.setStatus(dto.getStatus() == null ? null : daoHandler.getStatusHandler().find(dto.getStatus().getId()));
    String description = TaskDescriptionText.toPlainText(dto.getDescription());
    task.setSearchText(TaskUtil.toSearchWords(dto.getTitle() + (description == null ? "" : " " + description)));
    return task;
  }
}
