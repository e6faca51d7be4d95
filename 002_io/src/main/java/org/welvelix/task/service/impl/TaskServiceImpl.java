package org.welvelix.task.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.EntityTransaction;

import org.springframework.beans.BeanUtils;
import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.services.listener.Event;
import org.welvelix.services.listener.ListenerService;
import org.welvelix.services.security.ConversationState;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.Task;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.service.TaskService;
import org.welvelix.task.storage.TaskStorage;
import org.welvelix.task.util.TaskUtil;

public class TaskServiceImpl implements TaskService {

  public static final String          TASK_CREATION = "exo.task.taskCreation";

  public static final String          TASK_UPDATE   = "exo.task.taskUpdate";

  private static final ThreadLocal<Write> WRITE     = new ThreadLocal<>();

  private final TaskStorage           taskStorage;

  private final DAOHandler            daoHandler;

  private final ListenerService       listenerService;

  public TaskServiceImpl(TaskStorage taskStorage, DAOHandler daoHandler, ListenerService listenerService) {
    this.taskStorage = taskStorage;
    this.daoHandler = daoHandler;
    this.listenerService = listenerService;
  }

  @Override
  public TaskDto getTask(long id) throws EntityNotFoundException {
    TaskDto task = taskStorage.getTaskById(id);
    if (task == null) {
      throw new EntityNotFoundException(id, Task.class);
    }
    return task;
  }

  @Override
  public TaskDto createTask(TaskDto task) {
    try (Write write = new Write()) {
      task.setCreatedTime(new Date());
      TaskDto created = taskStorage.createTask(task);
      String author = created.getCreatedBy();
      taskStorage.addTaskLog(created.getId(), author, "created", created.getStatus() == null ? "" : created.getStatus().getName());
      if (created.getAssignee() != null) {
        taskStorage.addTaskLog(created.getId(), author, "assign", created.getAssignee());
      }
      write.events.add(new Event<>(TASK_CREATION, null, created));
      return write.done(created);
    }
  }

  @Override
  public TaskDto updateTask(TaskDto task) throws EntityNotFoundException {
    TaskDto stored = getTask(task.getId());
    try (Write write = new Write()) {
      return write.done(update(stored, task, currentUser(), write));
    }
  }

  @Override
  public List<TaskDto> moveTasks(List<Long> taskIds, long statusId, Identity identity) throws IllegalAccessException,
                                                                                         EntityNotFoundException {
    StatusDto status = statusService().getStatus(statusId);
    try (Write write = new Write()) {
      List<TaskDto> moved = new ArrayList<>();
      for (long taskId : taskIds) {
        TaskDto task = getTask(taskId);
        if (!TaskUtil.hasEditPermission(task, identity) || !status.getProject().canView(identity)) {
          throw new IllegalAccessException("task.move.notAllowed");
        }
        TaskDto changed = copy(task);
        changed.setStatus(status);
        moved.add(update(task, changed, identity.getUserId(), write));
      }
      return write.done(moved);
    }
  }

  @Override
  public List<TaskDto> unassignTasks(List<Long> taskIds, Identity identity) throws ObjectNotFoundException {
    String user = identity.getUserId();
    try (Write write = new Write()) {
      List<TaskDto> updated = new ArrayList<>();
      for (long taskId : taskIds) {
        TaskDto task = taskStorage.getTaskById(taskId);
        if (task == null) {
          throw new ObjectNotFoundException(new EntityNotFoundException(taskId, Task.class).getMessage());
        }
        TaskDto changed = copy(task);
        if (user.equals(task.getAssignee())) {
          changed.setAssignee(null);
        } else if (task.getCoworker() != null && task.getCoworker().contains(user)) {
          changed.setCoworker(new HashSet<>(task.getCoworker()));
          changed.getCoworker().remove(user);
        } else {
          throw new IllegalArgumentException("task.unassign.notOnTask");
        }
        updated.add(update(task, changed, user, write));
      }
      return write.done(updated);
    }
  }

  private TaskDto update(TaskDto stored, TaskDto changed, String user, Write write) {
    TaskDto saved = taskStorage.updateTask(changed);
    logChanges(stored, saved, user);
    write.events.add(new Event<>(TASK_UPDATE, stored, saved));
    return saved;
  }

  /** Writes one change-log entry per changed field, with the action names the change readers know. */
  private void logChanges(TaskDto before, TaskDto after, String user) {
    long id = after.getId();
    if (!Objects.equals(before.getTitle(), after.getTitle())) {
      taskStorage.addTaskLog(id, user, "edit_title", after.getTitle());
    }
    if (!Objects.equals(before.getDescription(), after.getDescription())) {
      taskStorage.addTaskLog(id, user, "edit_description", "");
    }
    ProjectDto beforeProject = before.getStatus() == null ? null : before.getStatus().getProject();
    ProjectDto afterProject = after.getStatus() == null ? null : after.getStatus().getProject();
    if (afterProject == null && beforeProject != null) {
      taskStorage.addTaskLog(id, user, "remove_project", beforeProject.getName());
    } else if (afterProject != null && (beforeProject == null || beforeProject.getId() != afterProject.getId())) {
      taskStorage.addTaskLog(id, user, "edit_project", afterProject.getName());
    }
    if (after.getStatus() != null
        && (before.getStatus() == null || !before.getStatus().getId().equals(after.getStatus().getId()))) {
      taskStorage.addTaskLog(id, user, "edit_status", after.getStatus().getName());
    }
    if (!Objects.equals(before.getDueDate(), after.getDueDate())) {
      taskStorage.addTaskLog(id, user, "edit_duedate", "");
    }
    if (!Objects.equals(before.getStartDate(), after.getStartDate()) || !Objects.equals(before.getEndDate(), after.getEndDate())) {
      taskStorage.addTaskLog(id, user, "edit_workplan", "");
    }
    if (before.getPriority() != after.getPriority()) {
      taskStorage.addTaskLog(id, user, "edit_priority", String.valueOf(after.getPriority()));
    }
    if (before.isCompleted() != after.isCompleted()) {
      taskStorage.addTaskLog(id, user, "mark_done", "");
    }
    if (after.getAssignee() != null && !after.getAssignee().equals(before.getAssignee())) {
      taskStorage.addTaskLog(id, user, "assign", after.getAssignee());
    } else if (after.getAssignee() == null && before.getAssignee() != null) {
      taskStorage.addTaskLog(id, user, "unassign", before.getAssignee());
    }
    Set<String> beforeCoworkers = before.getCoworker() == null ? Set.of() : before.getCoworker();
    Set<String> afterCoworkers = after.getCoworker() == null ? Set.of() : after.getCoworker();
    afterCoworkers.stream().filter(c -> !beforeCoworkers.contains(c)).forEach(c -> taskStorage.addTaskLog(id, user, "add_coworker", c));
    beforeCoworkers.stream().filter(c -> !afterCoworkers.contains(c)).forEach(c -> taskStorage.addTaskLog(id, user, "remove_coworker", c));
  }

  private static TaskDto copy(TaskDto task) {
    TaskDto copy = new TaskDto();
    BeanUtils.copyProperties(task, copy);
    return copy;
  }

  private static String currentUser() {
    ConversationState state = ConversationState.getCurrent();
    return state == null ? null : state.getIdentity().getUserId();
  }

  private static StatusService statusService() {
    return ExoContainerContext.getService(StatusService.class);
  }

  /**
   * One write of the task store: all or nothing in the thread's transaction, its events broadcast
   * once committed. A write inside another joins it.
   */
  private class Write implements AutoCloseable {

    private final Write                         outer = WRITE.get();

    private final List<Event<TaskDto, TaskDto>> events;

    private final boolean                       wasActive;

    private boolean                             done;

    Write() {
      EntityTransaction transaction = transaction();
      wasActive = transaction.isActive();
      if (outer == null) {
        events = new ArrayList<>();
        WRITE.set(this);
        if (!wasActive) {
          transaction.begin();
        }
      } else {
        events = outer.events;
      }
    }

    <T> T done(T result) {
      done = true;
      return result;
    }

    @Override
    public void close() {
      if (outer != null) {
        return;
      }
      WRITE.remove();
      EntityTransaction transaction = transaction();
      if (done) {
        transaction.commit();
        events.forEach(listenerService::broadcast);
      } else {
        if (transaction.isActive()) {
          transaction.rollback();
        }
        daoHandler.getTaskHandler().getEntityManager().clear();
      }
      if (wasActive) {
        transaction.begin();
      }
    }

    private EntityTransaction transaction() {
      return daoHandler.getTaskHandler().getEntityManager().getTransaction();
    }
  }
}
