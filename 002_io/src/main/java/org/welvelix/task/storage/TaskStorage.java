package org.welvelix.task.storage;

import static org.welvelix.task.storage.EntityConverter.toDto;

import java.util.HashSet;

import org.springframework.beans.BeanUtils;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.ChangeLog;
import org.welvelix.task.domain.Task;
import org.welvelix.task.dto.TaskDto;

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

  private Task toEntity(Task task, TaskDto dto) {
    BeanUtils.copyProperties(dto, task, "id", "coworker");
    task.getCoworker().clear();
    if (dto.getCoworker() != null) {
      task.getCoworker().addAll(dto.getCoworker());
    }
    task.setStatus(dto.getStatus() == null ? null : daoHandler.getStatusHandler().find(dto.getStatus().getId()));
    return task;
  }
}
