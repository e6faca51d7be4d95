/*
 * Handles the task side of the portlet and also serves the other controllers, which reach its
 * services, access checks, bundle and refusal through package-private members. Each handler that
 * touches a task loads it through task(), which throws IllegalAccessException when the user may
 * not view, or edit, it; refusal turns that into 403, a bad field or value into 400 and anything
 * else into 404. Lists are built by list(): it resolves the project, merges and saves the user's
 * grouping and ordering, builds a TaskQuery from the filter, pages it and groups the page for the
 * view.
 */
package org.welvelix.task.management.controller;

import io.melbetro.task.model.TaskFilterSetting;
import io.melbetro.task.service.TaskFilterSettingService;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.welvelix.commons.api.notification.plugin.NotificationPluginUtils;
import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.portal.config.UserACL;
import org.welvelix.services.resources.ResourceBundleService;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dao.TaskQuery;
import org.welvelix.task.dao.condition.SingleCondition;
import org.welvelix.task.domain.Priority;
import org.welvelix.task.dto.ChangeLogEntry;
import org.welvelix.task.dto.CommentDto;
import org.welvelix.task.dto.LabelDto;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.management.model.TaskFilterData;
import org.welvelix.task.management.model.ViewType;
import org.welvelix.task.management.templates.comments;
import org.welvelix.task.management.templates.confirmCloneTask;
import org.welvelix.task.management.templates.confirmDeleteComment;
import org.welvelix.task.management.templates.confirmDeleteTask;
import org.welvelix.task.management.templates.detail;
import org.welvelix.task.management.templates.projectTaskListView;
import org.welvelix.task.management.templates.taskComments;
import org.welvelix.task.management.templates.taskLogs;
import org.welvelix.task.management.templates.watchComponent;
import org.welvelix.task.service.CommentService;
import org.welvelix.task.service.LabelService;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.service.TaskService;
import org.welvelix.task.service.UserService;
import org.welvelix.task.util.TaskUtil;

import juzu.Response;
import juzu.request.SecurityContext;
import juzu.template.Template;

/**
 * The tasks of the portlet: their list and board, and the task handlers.
 */
public class TaskController {

  /**
   * Bundle base name; bundle() and message() both load it in the current user's locale.
   */
  public static final String       BUNDLE       = "locale.portlet.taskManagement";

  /**
   * Tasks per page in list().
   */
  public static final int          PAGE_SIZE    = 10;

  /** The due date categories of the filters, in the order of the due date groups. */
  public static final List<String> DUE_DATES    = List.of("overdue", "today", "tomorrow", "upcoming", "none");

  @Inject
  TaskService                      taskService;

  @Inject
  ProjectService                   projectService;

  @Inject
  StatusService                    statusService;

  @Inject
  LabelService                     labelService;

  @Inject
  UserService                      userService;

  @Inject
  UserACL                          userACL;

  @Inject
  ResourceBundleService            resourceBundleService;

  /**
   * Keeps each user's grouping and ordering per project id and view type; list() reads it and
   * saves it when a request changes it.
   */
  @Inject
  TaskFilterSettingService         filterSettingService;

  @Inject
  CommentService                   commentService;

  @Inject
  projectTaskListView              projectTaskListView;

  @Inject
  detail                           detail;

  @Inject
  taskComments                     taskComments;

  @Inject
  comments                         comments;

  @Inject
  taskLogs                         taskLogs;

  @Inject
  watchComponent                   watchComponent;

  @Inject
  confirmDeleteComment             confirmDeleteComment;

  @Inject
  confirmCloneTask                 confirmCloneTask;

  @Inject
  confirmDeleteTask                confirmDeleteTask;

  /** The task, its project, status, labels, people, dates and comments, with what the user may change. */
  public Response detail(Long id, SecurityContext securityContext) {
    try {
      String user = securityContext.getRemoteUser();
      // Viewing needs only view rights; the model's canEdit tells the template what may change.
      return detail.with().taskModel(taskModel(task(id, user, false), user)).bundle(bundle()).ok();
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  /**
   * Saves one field of the task, named so: title, description, startDate, endDate, dueDate
   * (YYYY-MM-DD, blank to remove), priority, status, project (0 for none), assignee, coworker or
   * labels (several values: ids of the project's labels, or names of new ones); answers the task's detail.
   */
  public Response saveTaskInfo(Long taskId, String name, String[] value, SecurityContext context) {
    String user = context.getRemoteUser();
    try {
      TaskDto task = task(taskId, user, true);
      // Single-valued fields use only the first value; a missing, empty or blank first value
      // becomes null, which clears description, dates or assignee but is refused for title,
      // priority and status.
      String first = value == null || value.length == 0 || value[0].isBlank() ? null : value[0].trim();
      switch (name) {
      case "title" -> task.setTitle(required(first));
      case "description" -> task.setDescription(first);
      case "startDate" -> task.setStartDate(date(first));
      case "endDate" -> task.setEndDate(date(first));
      case "dueDate" -> task.setDueDate(date(first));
      // Priority.valueOf needs an exact enum name; anything else throws IllegalArgumentException
      // and answers 400.
      case "priority" -> task.setPriority(Priority.valueOf(required(first)));
      case "assignee" -> task.setAssignee(first);
      // Coworkers take several values, each possibly comma-separated, trimmed and deduplicated;
      // they replace the whole set.
      case "coworker" -> task.setCoworker(Arrays.stream(value == null ? new String[0] : value)
                                                .flatMap(users -> Arrays.stream(users.split(",")))
                                                .map(String::trim)
                                                .filter(coworker -> !coworker.isEmpty())
                                                .collect(Collectors.toSet()));
      // The status must belong to the task's current project; a non-numeric value also answers
      // 400.
      case "status" -> task.setStatus(projectStatus(task, Long.valueOf(required(first))));
      // A task's project is read from its status, so moving it means taking the new project's
      // default status; "0" or no value leaves it without status and so without project.
      case "project" -> task.setStatus(first == null || "0".equals(first) ? null
                                                                          : statusService.getDefaultStatus(viewableProject(Long.parseLong(first), user).getId()));
      // saveLabels writes the label links itself and leaves the task's fields unchanged, which is
      // why this field skips updateTask.
      case "labels" -> saveLabels(task, value == null ? List.of() : Arrays.asList(value), user);
      default -> throw new IllegalArgumentException(bundle().getString("message.task.unknownField"));
      }
      if (!"labels".equals(name)) {
        taskService.updateTask(task);
      }
      // Answers the detail reloaded after the save.
      return detail(taskId, context);
    } catch (IllegalAccessException | EntityNotFoundException | IllegalArgumentException e) {
      return refusal(e);
    }
  }

  /**
   * Needs edit rights; a null completed counts as false, and the saved flag is answered.
   */
  public Response updateCompleted(Long taskId, Boolean completed, SecurityContext securityContext) {
    try {
      TaskDto task = task(taskId, securityContext.getRemoteUser(), true);
      task.setCompleted(Boolean.TRUE.equals(completed));
      return UserController.json(taskService.updateTask(task).isCompleted());
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  /** The user follows the task, or stops following it. */
  public Response watchUnwatch(Long id, Boolean isWatched, SecurityContext context) {
    String user = context.getRemoteUser();
    try {
      TaskDto task = task(id, user, false);
      // Only view rights are needed, since only the watchers change; they are edited on a new
      // HashSet set back on the task, so any set getWatcher returns can be changed.
      task.setWatcher(new HashSet<>(task.getWatcher()));
      if (Boolean.TRUE.equals(isWatched)) {
        task.getWatcher().add(user);
      } else {
        task.getWatcher().remove(user);
      }
      taskService.updateTask(task);
      String message = Boolean.TRUE.equals(isWatched) ? "message.task.watched" : "message.task.unwatched";
      return watchComponent.with().taskId(id).msg(bundle().getString(message)).set("watched", isWatched).set("bundle", bundle()).ok();
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  public Response findLabelByTask(Long taskId, SecurityContext securityContext) {
    try {
      // Builds the full model only for its labels entry, an empty list when the task has no
      // project.
      return UserController.json(taskModel(task(taskId, securityContext.getRemoteUser(), false), securityContext.getRemoteUser()).get("labels"));
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  /** Adds the user's comment, a reply when it has a parent; "@user" mentions a user. */
  public Response comment(Long taskId, String comment, Long parentCommentId, SecurityContext securityContext) {
    String user = securityContext.getRemoteUser();
    try {
      // The user must see the task; a blank comment is refused with 400 before anything is stored.
      commentService.addComment(task(taskId, user, false), user, required(comment), parentCommentId);
      // Answers the comment block with only the newest comments.
      return renderTaskComments(taskId, false, securityContext);
    } catch (IllegalAccessException | EntityNotFoundException | IllegalArgumentException e) {
      return refusal(e);
    }
  }

  /** The comment form and the newest comments, or all of them. */
  public Response renderTaskComments(Long id, Boolean loadAllComment, SecurityContext securityContext) {
    try {
      Map<String, Object> model = taskModel(task(id, securityContext.getRemoteUser(), false), securityContext.getRemoteUser());
      // A null loadAllComment counts as false.
      model.put("allComments", Boolean.TRUE.equals(loadAllComment));
      return taskComments.with().taskModel(model).bundle(bundle()).ok();
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  /**
   * Renders only the comment list, with every comment.
   */
  public Response loadAllComments(Long taskId, SecurityContext securityContext) {
    try {
      Map<String, Object> model = taskModel(task(taskId, securityContext.getRemoteUser(), false), securityContext.getRemoteUser());
      model.put("allComments", true);
      return comments.with().set("taskModel", model).set("bundle", bundle()).ok();
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  public Response openConfirmDeleteComment(Long id) {
    try {
      // Only renders the dialog; deleteComment checks the rights.
      return confirmDeleteComment.with()
                                 .commentId(id)
                                 .taskId(commentService.getComment(id).getTaskId())
                                 .msg(bundle().getString("message.comment.confirmDelete"))
                                 .set("bundle", bundle())
                                 .ok();
    } catch (EntityNotFoundException e) {
      return refusal(e);
    }
  }

  /** Removes a comment of the user's, or of a task he may edit. */
  public Response deleteComment(Long commentId) {
    String user = TaskUtil.getCurrentUser();
    try {
      CommentDto comment = commentService.getComment(commentId);
      // An author may delete his own comment; anyone else needs edit rights on the task, checked
      // through task() for its exception.
      if (!user.equals(comment.getAuthor())) {
        task(comment.getTaskId(), user, true);
      }
      commentService.removeComment(commentId);
      return UserController.json(commentId);
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  /** The task's change log, with the names of its authors. */
  public Response renderTaskLogs(Long taskId, SecurityContext securityContext) {
    try {
      TaskDto task = task(taskId, securityContext.getRemoteUser(), false);
      // Asks for the changes since the epoch, so the whole log.
      List<ChangeLogEntry> logs = taskService.getTaskChanges(task, new Date(0), true).getChangeLog();
      Map<String, String> users = new HashMap<>();
      // Each author's display name is looked up once, however many entries he wrote.
      logs.forEach(log -> users.computeIfAbsent(log.getAuthor(), userService::getDisplayName));
      return taskLogs.with().taskLogs(logs).userMap(users).bundle(bundle()).ok();
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  /**
   * Only renders the dialog; clone checks the rights.
   */
  public Response openConfirmCloneTask(Long id) {
    return confirmCloneTask.with().taskId(id).msg(bundle().getString("message.task.confirmClone")).set("bundle", bundle()).ok();
  }

  /** A copy of a task the user sees, in the same project and status; answers its detail. */
  public Response clone(Long id) {
    String user = TaskUtil.getCurrentUser();
    try {
      // Called for its exception only: seeing the task is enough to copy it.
      task(id, user, false);
      // A new SecurityContext carries the same user into detail() for the copy.
      return detail(taskService.cloneTask(id, user).getId(), new SecurityContext(user));
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  public Response openConfirmDeleteTask(Long id) {
    return confirmDeleteTask.with().taskId(id).msg(bundle().getString("message.task.confirmDelete")).set("bundle", bundle()).ok();
  }

  public Response delete(Long id, SecurityContext context) {
    try {
      // Removing needs edit rights on the task.
      task(id, context.getRemoteUser(), true);
      taskService.removeTask(id);
      return Response.ok(bundle().getString("message.task.deleted")).withMimeType("text/plain");
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return refusal(e);
    }
  }

  /**
   * A task dropped on another status, or another assignee's group; with the new order of the
   * group's tasks when asked, each ranked by its place.
   */
  public Response saveDragAndDropTask(Long taskId, Long newStatusId, String groupBy, String oldGroup, String newGroup, // NOSONAR
                                      Boolean needUpdateOrder, Long[] orders, SecurityContext context) {
    String user = context.getRemoteUser();
    try {
      // The dragged task must be editable, and the new status must be one of its project's.
      TaskDto task = task(taskId, user, true);
      if (newStatusId != null) {
        task.setStatus(projectStatus(task, newStatusId));
      }
      // Only an assignee grouping changes the assignee, a blank new group meaning unassigned;
      // other groupings change the status alone.
      if ("assignee".equals(groupBy)) {
        task.setAssignee(newGroup == null || newGroup.isBlank() ? null : newGroup);
      }
      taskService.updateTask(task);
      // orders holds the group's task ids top to bottom and each gets its index as rank: [7, 3, 9]
      // gives 7 rank 0, 3 rank 1, 9 rank 2. Each must be editable, and tasks before a refused one
      // keep their new rank.
      if (Boolean.TRUE.equals(needUpdateOrder) && orders != null) {
        for (int rank = 0; rank < orders.length; rank++) {
          TaskDto ordered = task(orders[rank], user, true);
          ordered.setRank(rank);
          taskService.updateTask(ordered);
        }
      }
      return UserController.json(taskId);
    } catch (IllegalAccessException | EntityNotFoundException | IllegalArgumentException e) {
      return refusal(e);
    }
  }

  /** A status added to a project the user manages; answers its board. */
  public Response createStatus(String space_group_id, String name, Long projectId, SecurityContext securityContext) {
    String user = securityContext.getRemoteUser();
    try {
      // Checked first so no status is added to a project the user does not manage.
      managedProject(projectId, user);
      statusService.addStatus(projectId, required(name));
      return board(space_group_id, projectId, user);
    } catch (IllegalAccessException | EntityNotFoundException | ObjectNotFoundException | IllegalArgumentException e) {
      return refusal(e);
    }
  }

  /** A status removed from a project the user manages, its tasks moved to the first other status; answers the board. */
  public Response removeStatus(String space_group_id, Long statusId, SecurityContext securityContext) {
    String user = securityContext.getRemoteUser();
    try {
      // The project is read from the status, so the check covers the project the status really
      // belongs to.
      long projectId = statusService.getStatus(statusId).getProject().getId();
      managedProject(projectId, user);
      statusService.removeStatus(statusId);
      return board(space_group_id, projectId, user);
    } catch (IllegalAccessException | EntityNotFoundException | ObjectNotFoundException | IllegalArgumentException e) {
      return refusal(e);
    }
  }

  /**
   * Re-renders the project's board on page 1 with no other filters.
   */
  private Response board(String spaceGroupId, long projectId, String user) throws IllegalAccessException, ObjectNotFoundException,
                                                                           EntityNotFoundException {
    return list(projectTaskListView.with(),
                new TaskFilterData(spaceGroupId, projectId, null, null, null, null, null, null, null, null, null, null, null, "board", 1),
                user).ok();
  }

  /** The project, when the user manages it. */
  ProjectDto managedProject(Long projectId, String user) throws IllegalAccessException, EntityNotFoundException {
    ProjectDto project = projectService.getProject(projectId);
    if (!project.canEdit(userACL.getUserIdentity(user))) {
      throw new IllegalAccessException(bundle().getString("message.project.notManaged"));
    }
    return project;
  }

  /** The task, when the user may see it, or edit it when asked. */
  TaskDto task(Long id, String user, boolean edit) throws IllegalAccessException, EntityNotFoundException {
    // A null id is looked up as 0.
    TaskDto task = taskService.getTask(id == null ? 0 : id);
    Identity identity = userACL.getUserIdentity(user);
    // The edit check uses only the task and identity; the view check also goes through the task
    // service.
    if (edit ? !TaskUtil.hasEditPermission(task, identity) : !TaskUtil.hasViewPermission(taskService, task, identity)) {
      throw new IllegalAccessException(bundle().getString("message.task.notAccessible"));
    }
    return task;
  }

  /**
   * The model shared by detail, comments and labels answers. The project comes from the status, so
   * a task without one has no project, statuses or labels; projects lists every project the user
   * sees, to move the task. The map is mutable so callers add keys such as allComments.
   */
  Map<String, Object> taskModel(TaskDto task, String user) {
    Identity identity = userACL.getUserIdentity(user);
    ProjectDto project = task.getStatus() == null ? null : task.getStatus().getProject();
    Map<String, Object> model = new HashMap<>();
    model.put("task", task);
    model.put("project", project);
    model.put("statuses", project == null ? List.of() : statusService.getStatuses(project.getId()));
    model.put("labels", project == null ? List.of() : labelService.findLabelsByTask(task, project.getId(), identity, 0, -1));
    model.put("projectLabels", project == null ? List.of() : labelService.findLabelsByProject(project.getId(), identity, 0, -1));
    model.put("projects", projectService.getProjects(identity, null));
    model.put("canEdit", TaskUtil.hasEditPermission(task, identity));
    model.put("watched", task.getWatcher().contains(user));
    model.put("comments", comments(task));
    model.put("commentCount", commentService.countComments(task.getId()));
    model.put("currentUser", user);
    model.put("userService", userService);
    return model;
  }

  /** The task's comments, newest first, each followed by its replies, oldest first. */
  private List<CommentDto> comments(TaskDto task) {
    // Loads all of the task's comments once and orders them in memory.
    List<CommentDto> all = commentService.getComments(task.getId(), 0, -1);
    List<CommentDto> ordered = new ArrayList<>();
    for (CommentDto comment : all) {
      // Top-level comments keep the service's order and each is followed by its replies in reverse
      // order: c1 with replies r1, r2 gives c1, r2, r1. Only replies to top-level comments are
      // listed.
      if (comment.getParentCommentId() == null) {
        ordered.add(comment);
        // The id is boxed so equals compares it with a parent id that may be null.
        List<CommentDto> replies = new ArrayList<>(all.stream().filter(reply -> Long.valueOf(comment.getId()).equals(reply.getParentCommentId())).toList());
        Collections.reverse(replies);
        ordered.addAll(replies);
      }
    }
    return ordered;
  }

  /**
   * Puts exactly these labels of the task's project on the task: a value that is not the id of one
   * of them names a new label of the project.
   */
  private void saveLabels(TaskDto task, List<String> values, String user) {
    // Labels belong to a project, reached through the task's status; without one the request
    // answers 400.
    ProjectDto project = task.getStatus() == null ? null : task.getStatus().getProject();
    if (project == null) {
      throw new IllegalArgumentException(bundle().getString("message.task.noProject"));
    }
    // The project's labels as the user sees them, copied so new labels can be appended.
    List<LabelDto> labels = new ArrayList<>(labelService.findLabelsByProject(project.getId(), userACL.getUserIdentity(user), 0, -1));
    List<String> ids = labels.stream().map(label -> String.valueOf(label.getId())).toList();
    Set<Long> labelIds = new HashSet<>();
    for (String value : values) {
      // A value equal to an existing label id selects that label; any other non-blank value
      // creates a label by that name. Example: ["12", "urgent"] with label 12 existing keeps 12
      // and creates "urgent".
      if (ids.contains(value.trim())) {
        labelIds.add(Long.valueOf(value.trim()));
      } else if (!value.isBlank()) {
        LabelDto label = new LabelDto();
        label.setName(value.trim());
        label.setProjectId(project.getId());
        label = labelService.createLabel(label);
        labels.add(label);
        labelIds.add(label.getId());
      }
    }
    // Every known label is then linked or unlinked, so labels not sent are taken off the task.
    for (LabelDto label : labels) {
      if (labelIds.contains(label.getId())) {
        labelService.addTaskToLabel(task, label.getId());
      } else {
        labelService.removeTaskFromLabel(task, label.getId());
      }
    }
  }

  /**
   * Looks the status up among the statuses of the task's project, so a task cannot take another
   * project's status this way; no project or an unknown id answers 400.
   */
  private StatusDto projectStatus(TaskDto task, long statusId) {
    if (task.getStatus() == null) {
      throw new IllegalArgumentException(bundle().getString("message.task.noProject"));
    }
    return statusService.getStatuses(task.getStatus().getProject().getId())
                        .stream()
                        .filter(status -> status.getId() == statusId)
                        .findFirst()
                        .orElseThrow(() -> new IllegalArgumentException(bundle().getString("message.status.notOfProject")));
  }

  /**
   * Refuses null or blank with 400 and, unlike ProjectController.required, returns the value
   * untrimmed.
   */
  private String required(String value) {
    if (value == null || value.isBlank()) {
      throw new IllegalArgumentException(bundle().getString("message.value.mandatory"));
    }
    return value;
  }

  /**
   * Parses ISO YYYY-MM-DD to midnight UTC; null clears the date, and a value such as "5/3" becomes
   * a 400 with the bundle message.
   */
  private Date date(String value) {
    try {
      return value == null ? null : date(LocalDate.parse(value));
    } catch (java.time.format.DateTimeParseException e) {
      throw new IllegalArgumentException(bundle().getString("message.date.invalid"));
    }
  }

  /**
   * Wraps the parameters in a filter and renders the list view; non-numeric ids or an unknown
   * priority in the filter make addFilters throw and answer 400.
   */
  public Response listTasks(String space_group_id, Long projectId, Long labelId, String filterLabelIds, String statusId, // NOSONAR
                            String dueDate, String priority, String assignee, Boolean showCompleted, String keyword, String groupBy,
                            String orderBy, String dueCategory, String viewType, Integer page, SecurityContext securityContext) {
    TaskFilterData filter = new TaskFilterData(space_group_id, projectId, labelId, filterLabelIds, statusId, dueDate, priority, assignee,
                                               showCompleted, keyword, groupBy, orderBy, dueCategory, viewType, page);
    try {
      return list(projectTaskListView.with(), filter, securityContext.getRemoteUser()).ok();
    } catch (IllegalAccessException | ObjectNotFoundException | EntityNotFoundException | IllegalArgumentException e) {
      return refusal(e);
    }
  }

  /**
   * Creates a task in the project with the label, one of the project's (or one of the user's own),
   * then lists the tasks in the view named by filter.
   */
  public Response createTask(Long projectId, Long labelId, String taskInput, String filter, SecurityContext securityContext) {
    String user = securityContext.getRemoteUser();
    try {
      // A label id needs a project the user sees that owns the label; a label without a project
      // answers 400.
      if (labelId != null && (projectId == null || labelService.findLabelsByProject(viewableProject(projectId, user).getId(), userACL.getUserIdentity(user), 0, -1)
                                                               .stream()
                                                               .noneMatch(label -> label.getId() == labelId))) {
        throw new IllegalArgumentException(bundle().getString("message.label.notOfProject"));
      }
      // create checks the project again and places the task in its default status.
      TaskDto task = create(projectId, null, taskInput, user);
      if (labelId != null) {
        labelService.addTaskToLabel(task, labelId);
      }
      // The filter parameter names the view type shown after creation, on page 1.
      TaskFilterData list = new TaskFilterData(null, projectId, labelId, null, null, null, null, null, null, null, null, null, null, filter, 1);
      return list(projectTaskListView.with(), list, securityContext.getRemoteUser()).ok();
    } catch (IllegalAccessException | ObjectNotFoundException | EntityNotFoundException | IllegalArgumentException e) {
      return refusal(e);
    }
  }

  public Response createTaskInListView(String space_group_id, String taskTitle, Long projectId, Long statusId, String assignee, // NOSONAR
                                       String viewType, String groupBy, String orderBy, SecurityContext securityContext) {
    try {
      TaskDto task = create(projectId, statusId, taskTitle, securityContext.getRemoteUser());
      // The assignee needs a second save, since create assigns only project-less tasks, to their
      // creator.
      if (assignee != null && !assignee.isBlank()) {
        task.setAssignee(assignee);
        taskService.updateTask(task);
      }
      // Passing the grouping and ordering also makes list() save them as the user's setting.
      TaskFilterData list = new TaskFilterData(space_group_id, projectId, null, null, null, null, null, null, null, null, groupBy, orderBy, null,
                                               viewType, 1);
      return list(projectTaskListView.with(), list, securityContext.getRemoteUser()).ok();
    } catch (IllegalAccessException | ObjectNotFoundException | EntityNotFoundException | IllegalArgumentException e) {
      return refusal(e);
    }
  }

  /**
   * A task titled so in the status (or the first status) of a project the user sees, or one of his
   * own tasks without a project.
   */
  TaskDto create(Long projectId, Long statusId, String title, String user) throws IllegalAccessException, EntityNotFoundException {
    // A blank title answers 400 before anything is created; every new task starts with normal
    // priority.
    if (title == null || title.isBlank()) {
      throw new IllegalArgumentException(bundle().getString("message.task.titleMandatory"));
    }
    TaskDto task = new TaskDto();
    task.setTitle(title.trim());
    task.setCreatedBy(user);
    task.setPriority(Priority.NORMAL);
    // Null or 0 means no project: the task is the creator's own, assigned to him, without status.
    if (projectId == null || projectId == 0) {
      task.setAssignee(user);
    } else {
      ProjectDto project = viewableProject(projectId, user);
      // Without a status id the project's default status is used; a missing status or one of
      // another project answers 400.
      StatusDto status = statusId == null ? statusService.getDefaultStatus(projectId) : statusService.getStatus(statusId);
      if (status == null || status.getProject().getId() != project.getId()) {
        throw new IllegalArgumentException(bundle().getString("message.status.notOfProject"));
      }
      task.setStatus(status);
    }
    return taskService.createTask(task);
  }

  /**
   * The read check the handlers share: loads the project and refuses with 403 when the user cannot
   * view it.
   */
  ProjectDto viewableProject(long projectId, String user) throws IllegalAccessException, EntityNotFoundException {
    ProjectDto project = projectService.getProject(projectId);
    if (!project.canView(userACL.getUserIdentity(user))) {
      throw new IllegalAccessException(bundle().getString("message.project.notAccessible"));
    }
    return project;
  }

  /**
   * Puts onto a view the tasks the filter selects for the user, one page of them, grouped and
   * ordered as he chose now or before for this project and view.
   */
  Template.Builder list(Template.Builder view, TaskFilterData filter, String user) throws IllegalAccessException,
                                                                                   ObjectNotFoundException, EntityNotFoundException {
    // A null project id becomes 0, meaning no project; the same 0 keys the user's setting.
    long projectId = filter.getProjectId() == null ? 0 : filter.getProjectId();
    ProjectDto project = projectId > 0 ? viewableProject(projectId, user) : null;
    // The view type is rewritten as its lower-case enum name, so the setting lookup and the
    // template see one spelling.
    ViewType viewType = ViewType.getViewType(filter.getViewType());
    filter.setViewType(viewType.name().toLowerCase());
    TaskFilterSetting setting = filterSettingService.getSetting(projectId, filter.getViewType(), user);
    // A grouping or ordering in the request overrides the stored one and is saved; the half not
    // sent keeps its saved value.
    if (filter.getGroupBy() != null || filter.getOrderBy() != null) {
      setting.setGroupBy(filter.getGroupBy() == null ? setting.getGroupBy() : filter.getGroupBy());
      setting.setOrderBy(filter.getOrderBy() == null ? setting.getOrderBy() : filter.getOrderBy());
      filterSettingService.saveSetting(setting, user);
    }
    // the links of the view carry a grouping or an ordering only to change it
    filter.setGroupBy(null);
    filter.setOrderBy(null);
    // An empty grouping on a project board falls back to status, so the board has columns.
    String groupBy = setting.getGroupBy().isEmpty() && viewType == ViewType.BOARD && project != null ? "status" : setting.getGroupBy();
    Identity identity = userACL.getUserIdentity(user);
    TaskQuery query;
    // The tasks come from the project, from those assigned to the user, or for a label outside a
    // project from every project he sees, narrowed to the label by addFilters.
    if (project != null) {
      query = taskService.getProjectTasksQuery(projectId, null);
    } else if (filter.getLabelId() == null) {
      query = taskService.getAssignedTasksQuery(user, null);
    } else {
      // the tasks of a label: in the projects the user sees
      query = new TaskQuery();
      query.setProjectIds(projectService.getProjects(identity, null).stream().map(ProjectDto::getId).toList());
    }
    addFilters(query, filter, setting.getOrderBy());
    long count = taskService.countTasks(query);
    // Ceiling of count / 10, at least one page; the asked page is clamped into range and written
    // back to the filter. Example: 25 tasks give 3 pages, and page 7 becomes 3 at offset 20.
    int pages = (int) Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
    int page = Math.min(pages, filter.getPage() == null ? 1 : Math.max(1, filter.getPage()));
    filter.setPage(page);
    List<TaskDto> tasks = taskService.findTasks(query, (page - 1) * PAGE_SIZE, PAGE_SIZE);
    List<StatusDto> statuses = project == null ? List.of() : statusService.getStatuses(projectId);
    // The label's name and project are found among all labels the user sees; an unknown id leaves
    // both null.
    LabelDto label = filter.getLabelId() == null ? null
                                                 : labels(identity).stream().filter(l -> l.getId() == filter.getLabelId()).findFirst().orElse(null);
    // The paging values are set both as one map and as separate keys for the templates.
    return view.set("currentProjectId", projectId)
               .set("project", project)
               .set("canManage", project != null && project.canEdit(identity))
               .set("projectStatuses", statuses)
               .set("tasks", tasks)
               .set("taskNum", count)
               .set("groupTasks", group(tasks, groupBy, statuses, identity))
               .set("keyword", filter.getKeyword())
               .set("showCompleted", Boolean.TRUE.equals(filter.getShowCompleted()))
               .set("groupBy", groupBy)
               .set("orderBy", setting.getOrderBy())
               .set("filter", filter)
               .set("bundle", bundle())
               .set("orders", TaskFilterSetting.ORDER_BY)
               .set("groups", TaskFilterSetting.GROUP_BY)
               .set("viewType", filter.getViewType())
               .set("currentLabelId", filter.getLabelId())
               .set("currentLabelName", label == null ? null : label.getName())
               .set("currentLabelProjectId", label == null ? null : label.getProjectId())
               .set("advanceSearch", filter.getStatusId() != null || filter.getPriority() != null || filter.getAssignee() != null
                   || filter.getDueDate() != null || filter.getFilterLabelIds() != null)
               .set("paging", Map.of("currentPage", page, "totalPage", pages, "hasNext", page < pages))
               .set("currentPage", page)
               .set("totalPage", pages)
               .set("hasNext", page < pages)
               .set("currentUser", user);
  }

  /** Whether a user sees the project. */
  Predicate<String> viewer(ProjectDto project) {
    // Each call resolves the candidate's identity, so checking n users makes n lookups.
    return user -> project.canView(userACL.getUserIdentity(user));
  }

  /** The projects the user sees, those managed through the space's group in a space. */
  List<ProjectDto> projects(String spaceGroupId, Identity identity) {
    // A null group keeps all projects; otherwise a project stays when a manager entry ends with
    // ":" and the group, as "manager:g" for group g.
    return projectService.getProjects(identity, null)
                         .stream()
                         .filter(project -> spaceGroupId == null || project.getManager().stream().anyMatch(manager -> manager.endsWith(":" + spaceGroupId)))
                         .toList();
  }

  /** The labels of the projects the user sees. */
  List<LabelDto> labels(Identity identity) {
    // Labels are collected project by project, so only projects the user sees contribute.
    List<LabelDto> labels = new ArrayList<>();
    projectService.getProjects(identity, null)
                  .forEach(project -> labels.addAll(labelService.findLabelsByProject(project.getId(), identity, 0, -1)));
    return labels;
  }

  /**
   * Adds one condition per filter criterion, so the conditions combine, then sets the ordering.
   */
  private static void addFilters(TaskQuery query, TaskFilterData filter, String order) {
    // The current label and the comma-separated filter labels form one "in" condition; a
    // non-numeric id throws NumberFormatException, answered with 400.
    List<Long> labelIds = new ArrayList<>();
    if (filter.getLabelId() != null) {
      labelIds.add(filter.getLabelId());
    }
    if (filter.getFilterLabelIds() != null && !filter.getFilterLabelIds().isBlank()) {
      Arrays.stream(filter.getFilterLabelIds().split(",")).map(String::trim).map(Long::valueOf).forEach(labelIds::add);
    }
    if (!labelIds.isEmpty()) {
      query.add(new SingleCondition<>("in", "labels.id", labelIds));
    }
    if (filter.getStatusId() != null && !filter.getStatusId().isBlank()) {
      query.add(new SingleCondition<>("eq", "status.id", Long.valueOf(filter.getStatusId())));
    }
    // The explicit due date and the due category each add their own conditions, so together they
    // narrow the same query.
    for (String due : new String[] { filter.getDueDate(), filter.getDueCategory() }) {
      addDueDate(query, due);
    }
    if (filter.getPriority() != null && !filter.getPriority().isBlank()) {
      query.add(new SingleCondition<>("eq", "priority", Priority.valueOf(filter.getPriority())));
    }
    if (filter.getAssignee() != null && !filter.getAssignee().isBlank()) {
      query.add(new SingleCondition<>("in", "assignee", Arrays.stream(filter.getAssignee().split(",")).map(String::trim).toList()));
    }
    // Completed tasks are hidden unless showCompleted is TRUE; null hides them.
    if (!Boolean.TRUE.equals(filter.getShowCompleted())) {
      query.add(new SingleCondition<>("is_false", "completed", null));
    }
    // The keyword is split into words by TaskUtil and each word must appear in searchText, so a
    // task must hold all of them.
    String words = TaskUtil.toSearchWords(filter.getKeyword());
    if (!words.isEmpty()) {
      Arrays.stream(words.split(" ")).forEach(word -> query.add(new SingleCondition<>("like", "searchText", "%" + word + "%")));
    }
    // Ascending for title, due date and rank, descending for priority and creation time, with id
    // descending to break ties; any other value sets no ordering.
    query.setOrderBy(switch (order) {
    case "title", "dueDate", "rank" -> List.of(order, "-id");
    case "priority", "createdTime" -> List.of("-" + order, "-id");
    default -> List.of();
    });
  }

  /**
   * Turns a category into UTC day bounds by its index in DUE_DATES: overdue is before today, today
   * is [today, tomorrow), tomorrow is [tomorrow, the day after), upcoming is from the day after
   * tomorrow on, and none asks for no due date. A null or unknown category adds nothing.
   */
  private static void addDueDate(TaskQuery query, String category) {
    LocalDate today = LocalDate.now(ZoneOffset.UTC);
    if ("none".equals(category)) {
      query.add(new SingleCondition<>("is_null", "dueDate", null));
    } else if (category != null && DUE_DATES.contains(category)) {
      int index = DUE_DATES.indexOf(category);
      if (index > 0) {
        query.add(new SingleCondition<>("ge", "dueDate", date(today.plusDays(index - 1L))));
      }
      if (index < 3) {
        query.add(new SingleCondition<>("lt", "dueDate", date(today.plusDays(index))));
      }
    }
  }

  /** The tasks by group, in the order of the statuses for a status grouping; all in one unnamed group without grouping. */
  private Map<String, List<TaskDto>> group(List<TaskDto> tasks, String groupBy, List<StatusDto> statuses, Identity identity) {
    // A LinkedHashMap keeps insertion order: status and due date groupings create every group up
    // front in their fixed order, empty ones included; other groupings list groups in the order
    // their first task appears.
    Map<String, List<TaskDto>> groups = new LinkedHashMap<>();
    ResourceBundle bundle = bundle();
    if ("status".equals(groupBy)) {
      statuses.forEach(status -> groups.put(statusLabel(status.getName()), new ArrayList<>()));
    } else if ("dueDate".equals(groupBy)) {
      DUE_DATES.forEach(due -> groups.put(bundle.getString("label.due." + due), new ArrayList<>()));
    }
    for (TaskDto task : tasks) {
      // A task joins one group per name, so under a label grouping a task with several labels is
      // listed in each and one without labels under the no-label group.
      List<String> names = switch (groupBy == null ? "" : groupBy) {
      case "status" -> List.of(task.getStatus() == null ? bundle.getString("label.noStatus") : statusLabel(task.getStatus().getName()));
      case "project" -> List.of(task.getStatus() == null ? bundle.getString("label.noProject") : task.getStatus().getProject().getName());
      case "assignee" -> List.of(task.getAssignee() == null ? bundle.getString("label.unassigned") : userService.getDisplayName(task.getAssignee()));
      case "dueDate" -> List.of(bundle.getString("label.due." + dueCategory(task.getDueDate())));
      case "label" -> {
        List<String> labels = task.getStatus() == null ? List.of()
                                                       : labelService.findLabelsByTask(task, task.getStatus().getProject().getId(), identity, 0, -1)
                                                                     .stream()
                                                                     .map(LabelDto::getName)
                                                                     .toList();
        yield labels.isEmpty() ? List.of(bundle.getString("label.noLabel")) : labels;
      }
      // Without a known grouping every task goes into the single group with an empty name.
      default -> List.of("");
      };
      names.forEach(name -> groups.computeIfAbsent(name, key -> new ArrayList<>()).add(task));
    }
    return groups;
  }

  /**
   * Translated from the "status." key when the bundle has it, else the raw name.
   */
  String statusLabel(String name) {
    ResourceBundle bundle = bundle();
    return bundle.containsKey("status." + name) ? bundle.getString("status." + name) : name;
  }

  private static String dueCategory(Date dueDate) {
    if (dueDate == null) {
      return "none";
    }
    // Whole-day distance in UTC from today to the due day: negative is overdue, 0 today, 1
    // tomorrow, later upcoming, matching the bounds of addDueDate.
    long days = ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), LocalDate.ofInstant(dueDate.toInstant(), ZoneOffset.UTC));
    return days < 0 ? "overdue" : days == 0 ? "today" : days == 1 ? "tomorrow" : "upcoming";
  }

  private static Date date(LocalDate day) {
    // Midnight UTC of the day, the form of every date bound and task date set here.
    return Date.from(day.atStartOfDay().toInstant(ZoneOffset.UTC));
  }

  /**
   * Looked up on each use, in the current user's locale.
   */
  ResourceBundle bundle() {
    return resourceBundleService.getResourceBundle(BUNDLE, locale());
  }

  /** The current user's language, from his data. */
  private static Locale locale() {
    // The locale belongs to TaskUtil's current user, whatever user a handler was given.
    return Locale.forLanguageTag(NotificationPluginUtils.getLanguage(TaskUtil.getCurrentUser()));
  }

  /**
   * A refusal, its message shown: 403 for a right the user lacks, 404 for what is not found, 400
   * else.
   */
  static Response refusal(Exception e) {
    // Any other exception, such as ObjectNotFoundException, gives 404; NumberFormatException is an
    // IllegalArgumentException and gives 400.
    int status = e instanceof IllegalAccessException ? 403 : e instanceof IllegalArgumentException ? 400 : 404;
    return Response.status(status).content(message(e)).withMimeType("text/plain");
  }

  /** The message of a refusal, in words when the bundle has the services' key. */
  static String message(Exception e) {
    // A null message is treated as empty; a message that is a bundle key is translated, any other
    // is shown as it is.
    String message = e.getMessage() == null ? "" : e.getMessage();
    // Loaded with the standard ResourceBundle lookup, not through resourceBundleService.
    ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale());
    return bundle.containsKey(message) ? bundle.getString(message) : message;
  }
}
