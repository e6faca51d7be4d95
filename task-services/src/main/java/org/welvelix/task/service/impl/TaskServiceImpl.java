/*
 * Carries out the task operations: reads go straight to task storage, while each write runs inside
 * a Write that binds one transaction to the thread, records change-log entries and queues listener
 * events. Updates change a copy of the stored task, save it, and diff the stored and saved
 * versions into log entries. Nested writes, such as the create inside a clone, join the outermost
 * one, which either commits and then broadcasts every queued event, or rolls back. The change
 * readers replay a task's log oldest first to rebuild each status, project, assignee, due-date and
 * completion change since a date.
 */
package org.welvelix.task.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.persistence.EntityTransaction;

import org.springframework.beans.BeanUtils;
import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.services.listener.Event;
import org.welvelix.services.listener.ListenerService;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.dao.TaskQuery;
import org.welvelix.task.dao.condition.AggregateCondition;
import org.welvelix.task.dao.condition.Condition;
import org.welvelix.task.dao.condition.LoggedSince;
import org.welvelix.task.dao.condition.SingleCondition;
import org.welvelix.task.domain.Task;
import org.welvelix.task.dto.ChangeLogEntry;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.model.TaskChangeFilter;
import org.welvelix.task.model.TaskChanges;
import org.welvelix.task.model.TaskFieldChange;
import org.welvelix.task.model.TaskSearchFilter;
import org.welvelix.task.model.TaskTextSearchResult;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.service.TaskService;
import org.welvelix.task.storage.TaskStorage;
import org.welvelix.task.util.TaskUtil;

public class TaskServiceImpl implements TaskService {

  /**
   * Event name for a new task; the event's source is null and its data is the created task.
   */
  public static final String          TASK_CREATION = "exo.task.taskCreation";

  /**
   * Event name for each updated task, with the stored task as source and the saved one as data.
   */
  public static final String          TASK_UPDATE   = "exo.task.taskUpdate";

  /** The most tasks a search returns, and the window of hits it reads. */
  public static final int             MAX_SEARCH    = 100;

  /** The newest change-log entries a task's changes come with. */
  public static final int             MAX_CHANGE_LOG = 100;

  /**
   * Actions whose log entries count as changes for the change filter, whatever the task's age.
   */
  private static final List<String>   FIELD_ACTIONS = List.of("edit_status", "edit_project", "remove_project", "edit_duedate",
                                                              "mark_done");

  /**
   * Assignment actions; the change filter counts them only for tasks created before the date.
   */
  private static final List<String>   ASSIGN_ACTIONS = List.of("assign", "unassign");

  /**
   * The outermost Write open on this thread, or null when none is open.
   */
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
    // The created time is set here, not by the caller. The creation and the first assignment are
    // logged in the same transaction as the insert.
    try (Write write = new Write()) {
      task.setCreatedTime(new Date());
      TaskDto created = taskStorage.createTask(task);
      String author = created.getCreatedBy();
      // The created entry carries the initial status name, or an empty target when the task has no
      // status; the change replay starts its tracked status from it.
      taskStorage.addTaskLog(created.getId(), author, "created", created.getStatus() == null ? "" : created.getStatus().getName());
      if (created.getAssignee() != null) {
        taskStorage.addTaskLog(created.getId(), author, "assign", created.getAssignee());
      }
      // Queued, not broadcast: listeners hear of the task only once the outermost write commits.
      write.events.add(new Event<>(TASK_CREATION, null, created));
      return write.done(created);
    }
  }

  @Override
  public TaskDto updateTask(TaskDto task) throws EntityNotFoundException {
    // Loaded before the write opens, so a missing id throws without starting a transaction. This
    // stored version is the base of the change-log diff.
    TaskDto stored = getTask(task.getId());
    try (Write write = new Write()) {
      // The current user is the author of every log entry this update writes.
      return write.done(update(stored, task, TaskUtil.getCurrentUser(), write));
    }
  }

  @Override
  public List<TaskDto> moveTasks(List<Long> taskIds, long statusId, Identity identity) throws IllegalAccessException,
                                                                                         EntityNotFoundException {
    // Looked up once for all tasks; a missing status throws before any transaction opens.
    StatusDto status = statusService().getStatus(statusId);
    try (Write write = new Write()) {
      List<TaskDto> moved = new ArrayList<>();
      for (long taskId : taskIds) {
        TaskDto task = getTask(taskId);
        // Needs edit rights on each task and view rights on the target status's project. A single
        // refusal throws before done is reached, so every move already made in this call rolls
        // back.
        if (!TaskUtil.hasEditPermission(task, identity) || !status.getProject().canView(identity)) {
          throw new IllegalAccessException("task.move.notAllowed");
        }
        // The copy is changed rather than the stored task, so logChanges can still compare the old
        // status with the new one.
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
        // A missing task is reported through an ObjectNotFoundException carrying the
        // EntityNotFoundException message, and it undoes the earlier tasks of the call.
        TaskDto task = taskStorage.getTaskById(taskId);
        if (task == null) {
          throw new ObjectNotFoundException(new EntityNotFoundException(taskId, Task.class).getMessage());
        }
        TaskDto changed = copy(task);
        // A user who is the assignee is only unassigned, even if also a coworker. A user who is
        // neither stops the whole call.
        if (user.equals(task.getAssignee())) {
          changed.setAssignee(null);
        } else if (task.getCoworker() != null && task.getCoworker().contains(user)) {
          // The copy shares the stored task's coworker set, so a fresh set is needed. Removing the
          // user from the shared set would change both sides, and the diff would log nothing.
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

  @Override
  public void removeTask(long id) throws EntityNotFoundException {
    getTask(id);
    taskStorage.removeTask(id);
  }

  @Override
  public TaskDto cloneTask(long id, String user) throws EntityNotFoundException {
    TaskDto clone = copy(getTask(id));
    // Id 0 makes createTask insert a new task. The clone starts open and authored by the given
    // user, with the source's other fields.
    clone.setId(0);
    clone.setTitle("Copy of " + clone.getTitle());
    clone.setCreatedBy(user);
    clone.setCompleted(false);
    try (Write write = new Write()) {
      // createTask opens a nested Write that joins this one. The new task, its logs and the copied
      // labels therefore commit together, and the creation event is broadcast only then.
      TaskDto created = createTask(clone);
      taskStorage.copyLabels(id, created.getId());
      return write.done(created);
    }
  }

  @Override
  public Set<String> getMentionedUsers(long taskId) {
    return daoHandler.getCommentHandler().findMentionedUsersOfTask(taskId);
  }

  @Override
  public Set<String> getCoworker(long taskId) {
    return taskStorage.getCoworker(taskId);
  }

  @Override
  public TaskTextSearchResult searchTasks(String text, Long projectId, boolean includeCompleted, int limit,
                                          Identity identity) throws IllegalAccessException, ObjectNotFoundException {
    String words = TaskUtil.toSearchWords(text);
    // Of the search words split on spaces, at least one must contain a letter, or the search is
    // refused before any lookup.
    if (Arrays.stream(words.split(" ")).noneMatch(word -> word.chars().anyMatch(Character::isLetter))) {
      throw new IllegalArgumentException("task.search.noWord");
    }
    if (projectId != null) {
      ProjectDto project;
      // A not-found project, whether thrown or returned as null, ends in ObjectNotFoundException;
      // a project the identity cannot view is refused with IllegalAccessException.
      try {
        project = projectService().getProject(projectId);
      } catch (EntityNotFoundException e) {
        project = null;
      }
      if (project == null) {
        throw new ObjectNotFoundException(new EntityNotFoundException(projectId, ProjectDto.class).getMessage());
      }
      if (!project.canView(identity)) {
        throw new IllegalAccessException("task.project.notAccessible");
      }
    }
    // The project, completion and permission checks below run in memory on whatever the storage
    // returns for this filter.
    TaskSearchFilter filter = new TaskSearchFilter(identity.getUserId(), words, TaskUtil.getPermissions(identity), null, null, 0,
                                                   MAX_SEARCH);
    filter.setProjectIds(projectId == null ? null : List.of(projectId));
    List<TaskDto> hits = taskStorage.findTasks(filter);
    // Tasks without a status never match a project search. The sort is stable, so open tasks come
    // first, each group keeping the storage's order.
    List<TaskDto> found = hits.stream()
                              .filter(task -> projectId == null
                                  || (task.getStatus() != null && task.getStatus().getProject().getId() == projectId))
                              .filter(task -> includeCompleted || !task.isCompleted())
                              .filter(task -> TaskUtil.hasViewPermission(this, task, identity))
                              .sorted(Comparator.comparing(TaskDto::isCompleted))
                              .toList();
    // The limit is clamped to 1..MAX_SEARCH: 0 gives 1 and 500 gives 100.
    int usedLimit = Math.max(1, Math.min(MAX_SEARCH, limit));
    // More results are flagged when the filtered list exceeds the limit, or when the storage
    // returned a full MAX_SEARCH hits and may hold more. For example, 100 hits filtered to 30 with
    // limit 20 returns 20 tasks, flagged.
    return new TaskTextSearchResult(found.subList(0, Math.min(usedLimit, found.size())),
                                    usedLimit,
                                    found.size() > usedLimit || hits.size() >= MAX_SEARCH);
  }

  @Override
  public TaskQuery getAssignedTasksQuery(String user, TaskChangeFilter filter) {
    TaskQuery query = new TaskQuery();
    // Matches tasks where the user is the assignee or one of the coworkers.
    query.add(new AggregateCondition(AggregateCondition.OR,
                                     List.of(new SingleCondition<>("in", "assignee", List.of(user)),
                                             new SingleCondition<>("in", "coworker", List.of(user)))));
    addChangeFilter(query, filter);
    return query;
  }

  @Override
  public TaskQuery getProjectTasksQuery(long projectId, TaskChangeFilter filter) {
    TaskQuery query = new TaskQuery();
    query.setProjectIds(List.of(projectId));
    addChangeFilter(query, filter);
    return query;
  }

  @Override
  public List<TaskDto> findTasks(TaskQuery query, int offset, int limit) {
    return taskStorage.findTasks(query, offset, limit);
  }

  @Override
  public long countTasks(TaskQuery query) {
    return taskStorage.countTasks(query);
  }

  /**
   * Narrows the query to the tasks changed (moved, rescheduled, completed, or reassigned when
   * created before) or completed since a date, of an assignee, of a status.
   */
  void addChangeFilter(TaskQuery query, TaskChangeFilter filter) {
    if (filter == null) {
      return;
    }
    Date since = filter.getChangedSince();
    if (since != null) {
      // A field change since the date counts for any task. An assignment since the date counts
      // only if the task was created before that date, so a task created at or after it needs some
      // other change to match.
      query.add(new AggregateCondition(AggregateCondition.OR,
                                       List.of(new SingleCondition<>("logged_since", "changeLog", new LoggedSince(FIELD_ACTIONS, since)),
                                               new AggregateCondition(AggregateCondition.AND,
                                                                      List.<Condition> of(new SingleCondition<>("logged_since",
                                                                                                                "changeLog",
                                                                                                                new LoggedSince(ASSIGN_ACTIONS,
                                                                                                                                since)),
                                                                                          new SingleCondition<>("lt", "createdTime", since))))));
    }
    // Completed-since needs both a mark_done entry since the date and a task that is still
    // completed. It takes precedence over hideCompleted, which is then ignored.
    if (filter.getCompletedSince() != null) {
      query.add(new SingleCondition<>("logged_since", "changeLog", new LoggedSince(List.of("mark_done"), filter.getCompletedSince())));
      query.add(new SingleCondition<>("is_true", "completed", null));
    } else if (filter.isHideCompleted()) {
      query.add(new SingleCondition<>("is_false", "completed", null));
    }
    // A null or blank assignee adds no condition.
    String assignee = filter.getAssignee() == null ? "" : filter.getAssignee().trim();
    if (!assignee.isEmpty()) {
      query.add(new SingleCondition<>("in", "assignee", List.of(assignee)));
    }
    if (filter.getStatusId() != null) {
      query.add(new SingleCondition<>("eq", "status.id", filter.getStatusId()));
    }
  }

  @Override
  public TaskChanges getTaskChanges(TaskDto task, Date since, boolean withChangeLog) {
    if (since == null) {
      throw new IllegalArgumentException("task.changes.noDate");
    }
    // All of the task's entries are read and passed on as the newest-first list the overload below
    // expects. When asked for, the first MAX_CHANGE_LOG of them are returned as a detached copy.
    List<ChangeLogEntry> logs = taskStorage.getTaskLogs(task.getId(), 0, -1);
    return new TaskChanges(getTaskChanges(task, logs, since),
                           withChangeLog ? new ArrayList<>(logs.subList(0, Math.min(MAX_CHANGE_LOG, logs.size()))) : null);
  }

  @Override
  public List<TaskFieldChange> getTaskChanges(TaskDto task, List<ChangeLogEntry> newestFirst, Date since) {
    // mark_done entries carry no value, so completion is rebuilt backwards from the task's present
    // state: each entry, newest first, gets the state just after it, and then the state flips. A
    // completed task with two such entries gives the newer one "true" and the older one "false".
    Map<ChangeLogEntry, String> completions = new HashMap<>();
    boolean completed = task.isCompleted();
    for (ChangeLogEntry entry : newestFirst) {
      if ("mark_done".equals(entry.getActionName())) {
        completions.put(entry, String.valueOf(completed));
        completed = !completed;
      }
    }
    // Only the newest due-date entry carries the task's present due date; older due-date entries
    // report no date.
    ChangeLogEntry latestDueDate = newestFirst.stream().filter(e -> "edit_duedate".equals(e.getActionName())).findFirst().orElse(null);
    // Assignment changes are hidden for tasks created after the date, although the assignee is
    // still tracked.
    boolean createdSince = task.getCreatedTime() != null && task.getCreatedTime().after(since);
    List<ChangeLogEntry> oldestFirst = new ArrayList<>(newestFirst);
    Collections.reverse(oldestFirst);
    List<TaskFieldChange> changes = new ArrayList<>();
    String status = null;
    String assignee = null;
    // Replaying every given entry, including those before the date, rebuilds the status and
    // assignee each change starts from. Only entries at or after the date are reported.
    for (ChangeLogEntry entry : oldestFirst) {
      String target = entry.getTarget();
      String field = null;
      String oldValue = null;
      String newValue = null;
      switch (entry.getActionName()) {
      case "created":
        // An empty target, written when the task had no status, leaves the tracked status
        // unchanged.
        status = target == null || target.isEmpty() ? status : target;
        break;
      case "edit_status":
        field = TaskFieldChange.FIELD_STATUS;
        oldValue = status;
        newValue = status = target;
        break;
      case "edit_project", "remove_project":
        field = TaskFieldChange.FIELD_PROJECT;
        oldValue = "remove_project".equals(entry.getActionName()) ? target : null;
        newValue = "remove_project".equals(entry.getActionName()) ? null : target;
        // A project change drops the tracked status, so the next status move is reported with no
        // old value.
        status = null;
        break;
      case "assign", "unassign":
        field = createdSince ? null : TaskFieldChange.FIELD_ASSIGNEE;
        // An assign goes from the tracked assignee to the target; an unassign goes from the
        // target, the removed user, to none.
        oldValue = "assign".equals(entry.getActionName()) ? assignee : target;
        newValue = assignee = "assign".equals(entry.getActionName()) ? target : null;
        break;
      case "edit_duedate":
        field = TaskFieldChange.FIELD_DUE_DATE;
        break;
      case "mark_done":
        field = TaskFieldChange.FIELD_COMPLETED;
        newValue = completions.get(entry);
        // The old value is the inverse of the new one: new "false" gives old "true".
        oldValue = String.valueOf(!Boolean.parseBoolean(newValue));
        break;
      default:
        break;
      }
      if (field != null && entry.getCreatedTime() >= since.getTime()) {
        changes.add(new TaskFieldChange(field,
                                        oldValue,
                                        newValue,
                                        entry == latestDueDate ? task.getDueDate() : null,
                                        entry.getCreatedTime(),
                                        entry.getAuthor()));
      }
    }
    return changes;
  }

  @Override
  public Map<Long, List<TaskFieldChange>> getTasksChanges(List<TaskDto> tasks, Date since) {
    List<Long> ids = tasks.stream().map(TaskDto::getId).toList();
    // Entries since the date do not show where a task stood before it. The newest created,
    // project-or-status and assignment entries from before the date are therefore added to seed
    // the replay.
    List<ChangeLogEntry> logs = new ArrayList<>(taskStorage.getTaskLogsSince(ids, since));
    // the status each task was created in, its latest move and its latest assignment before the date
    logs.addAll(taskStorage.getLatestTaskLogsBefore(ids, since, List.of("created")));
    logs.addAll(taskStorage.getLatestTaskLogsBefore(ids, since, List.of("edit_status", "edit_project", "remove_project")));
    logs.addAll(taskStorage.getLatestTaskLogsBefore(ids, since, ASSIGN_ACTIONS));
    // Sorted newest first on both keys, so entries with the same time are ordered by id.
    logs.sort(Comparator.comparingLong(ChangeLogEntry::getCreatedTime).thenComparingLong(ChangeLogEntry::getId).reversed());
    Map<Long, List<TaskFieldChange>> changes = new HashMap<>();
    for (TaskDto task : tasks) {
      // Each task replays only its own entries; the whole list is scanned once per task.
      changes.put(task.getId(),
                  getTaskChanges(task, logs.stream().filter(entry -> entry.getTask().getId() == task.getId()).toList(), since));
    }
    return changes;
  }

  private TaskDto update(TaskDto stored, TaskDto changed, String user, Write write) {
    // The stored task, as it was before the save, is diffed against what the storage returns, and
    // the event carries both.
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
    // Projects are compared by id, taken through each task's status; a task without a status has
    // no project.
    ProjectDto beforeProject = before.getStatus() == null ? null : before.getStatus().getProject();
    ProjectDto afterProject = after.getStatus() == null ? null : after.getStatus().getProject();
    if (afterProject == null && beforeProject != null) {
      taskStorage.addTaskLog(id, user, "remove_project", beforeProject.getName());
    } else if (afterProject != null && (beforeProject == null || beforeProject.getId() != afterProject.getId())) {
      taskStorage.addTaskLog(id, user, "edit_project", afterProject.getName());
    }
    // Logged after any project entry, because the replay drops the status on a project change and
    // then sets the new one. Losing the status logs only remove_project.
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
    // Switching from one assignee to another logs only the assign of the new one; unassign is
    // written only when nobody is left assigned.
    if (after.getAssignee() != null && !after.getAssignee().equals(before.getAssignee())) {
      taskStorage.addTaskLog(id, user, "assign", after.getAssignee());
    } else if (after.getAssignee() == null && before.getAssignee() != null) {
      taskStorage.addTaskLog(id, user, "unassign", before.getAssignee());
    }
    Set<String> beforeCoworkers = before.getCoworker() == null ? Set.of() : before.getCoworker();
    Set<String> afterCoworkers = after.getCoworker() == null ? Set.of() : after.getCoworker();
    // Each coworker added or removed gets its own entry.
    afterCoworkers.stream().filter(c -> !beforeCoworkers.contains(c)).forEach(c -> taskStorage.addTaskLog(id, user, "add_coworker", c));
    beforeCoworkers.stream().filter(c -> !afterCoworkers.contains(c)).forEach(c -> taskStorage.addTaskLog(id, user, "remove_coworker", c));
  }

  private static TaskDto copy(TaskDto task) {
    // A shallow copy: collections such as the coworker set are shared with the source.
    TaskDto copy = new TaskDto();
    BeanUtils.copyProperties(task, copy);
    return copy;
  }

  private static ProjectService projectService() {
    return ExoContainerContext.getService(ProjectService.class);
  }

  private static StatusService statusService() {
    return ExoContainerContext.getService(StatusService.class);
  }

  /**
   * One write of the task store: all or nothing in the thread's transaction, its events broadcast
   * once committed. A write inside another joins it.
   */
  private class Write implements AutoCloseable {

    /**
     * Read when the Write is built; non-null means this write joins an outer one.
     */
    private final Write                         outer = WRITE.get();

    /**
     * Events waiting for broadcast after commit; a nested write shares the outermost write's list.
     */
    private final List<Event<TaskDto, TaskDto>> events;

    /**
     * Whether the thread's transaction was already open; only then does the outermost write open
     * one again on close.
     */
    private final boolean                       wasActive;

    /**
     * Set by done(). A write closed without it, as when an exception escapes, rolls back.
     */
    private boolean                             done;

    Write() {
      EntityTransaction transaction = transaction();
      wasActive = transaction.isActive();
      if (outer == null) {
        events = new ArrayList<>();
        // Only the outermost write registers itself, and it begins a transaction only if none is
        // open.
        WRITE.set(this);
        if (!wasActive) {
          transaction.begin();
        }
      } else {
        events = outer.events;
      }
    }

    <T> T done(T result) {
      // Must wrap the value returned inside try-with-resources; close runs afterwards and commits
      // only if this was called.
      done = true;
      return result;
    }

    @Override
    public void close() {
      // A nested write leaves commit or rollback to the outermost one, even if it was not done.
      if (outer != null) {
        return;
      }
      // Removed first, so a commit that throws still leaves no stale Write on the thread.
      WRITE.remove();
      EntityTransaction transaction = transaction();
      if (done) {
        transaction.commit();
        // Broadcast only after a successful commit; if the commit throws, no listener hears of the
        // changes.
        events.forEach(listenerService::broadcast);
      } else {
        if (transaction.isActive()) {
          transaction.rollback();
        }
        // Clearing the entity manager drops the entities changed in the rolled-back write, so
        // later reads in this context do not see those changes.
        daoHandler.getTaskHandler().getEntityManager().clear();
      }
      if (wasActive) {
        // The commit or rollback above ended the caller's transaction, so a new one is begun for
        // it.
        transaction.begin();
      }
    }

    private EntityTransaction transaction() {
      return daoHandler.getTaskHandler().getEntityManager().getTransaction();
    }
  }
}
