/*
 * Implements the task tools of a tool server on top of the task, project, status, label and
 * comment services, acting as the user bound to the current conversation state. Reads resolve
 * their project or task through viewableProject or task, which turn a missing entity into
 * ObjectNotFoundException and a refused one into IllegalAccessException. DTOs are then mapped to
 * response models by the private conversion helpers. Most edits run through editTask: reload with
 * edit permission, apply a change, save and map the result. Paged lists share offset, limit and
 * nextOffset, and dates go in through date and come out through iso as UTC ISO-8601 strings.
 */
package io.melbetro.task.mcp;

import io.melbetro.portal.permlink.model.PermanentLinkObject;
import io.melbetro.portal.permlink.service.PermanentLinkService;
import io.melbetro.social.translation.service.TranslationService;
import io.melbetro.task.mcp.model.ProjectCollectionModel;
import io.melbetro.task.mcp.model.ProjectLabel;
import io.melbetro.task.mcp.model.ProjectListItemModel;
import io.melbetro.task.mcp.model.ProjectStatus;
import io.melbetro.task.mcp.model.TaskAssigneeModel;
import io.melbetro.task.mcp.model.TaskChange;
import io.melbetro.task.mcp.model.TaskChangeLog;
import io.melbetro.task.mcp.model.TaskCollectionModel;
import io.melbetro.task.mcp.model.TaskCommentCollectionModel;
import io.melbetro.task.mcp.model.TaskCommentModel;
import io.melbetro.task.mcp.model.TaskListItemModel;
import io.melbetro.task.mcp.model.TaskModel;
import io.melbetro.task.mcp.model.TaskSearchCollectionModel;
import io.melbetro.task.mcp.model.TaskSearchResultModel;
import io.melbetro.task.mcp.model.TaskWithChangesModel;
import io.melbetro.task.mcp.util.TaskDescriptionText;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.welvelix.commons.api.notification.plugin.NotificationPluginUtils;
import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.portal.config.UserACL;
import org.welvelix.portal.config.UserPortalConfigService;
import org.welvelix.services.resources.ResourceBundleService;
import org.welvelix.services.security.ConversationState;
import org.welvelix.services.security.Identity;
import org.welvelix.social.core.manager.IdentityManager;
import org.welvelix.social.core.profileproperty.ProfilePropertyService;
import org.welvelix.social.core.space.spi.SpaceService;
import org.welvelix.social.metadata.favorite.FavoriteService;
import org.welvelix.task.dao.TaskQuery;
import org.welvelix.task.dao.condition.SingleCondition;
import org.welvelix.task.domain.Priority;
import org.welvelix.task.dto.ChangeLogEntry;
import org.welvelix.task.dto.CommentDto;
import org.welvelix.task.dto.CommentsSummaryDto;
import org.welvelix.task.dto.LabelDto;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.model.TaskChangeFilter;
import org.welvelix.task.model.TaskChanges;
import org.welvelix.task.model.TaskFieldChange;
import org.welvelix.task.model.TaskTextSearchResult;
import org.welvelix.task.service.CommentService;
import org.welvelix.task.service.LabelService;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.service.TaskService;
import org.welvelix.task.util.TaskUtil;

/**
 * The task tools of the MCP server, as ai-tool-definitions.json declares them: one public method a
 * tool, its parameters the tool's arguments. Refusals are the platform's exceptions, in the tool's
 * own words.
 */
@Service
@Profile("mcp-server")
public class TaskMcpTool { // NOSONAR

  /**
   * Base name of the bundle where status names are translated under keys of the form
   * status.<name>.
   */
  public static final String           BUNDLE        = "locale.task.Task";

  /**
   * Page size used when a list call gives no limit.
   */
  private static final int             DEFAULT_LIMIT = 20;

  /**
   * Upper bound for any given page size, and the number of labels fetched per task.
   */
  private static final int             MAX_LIMIT     = 100;

  /**
   * Number of search hits requested when searchTasks gets no limit.
   */
  private static final int             SEARCH_LIMIT  = 10;

  private final ProjectService         projectService;

  private final StatusService          statusService;

  private final TaskService            taskService;

  private final CommentService         commentService;

  private final LabelService           labelService;

  private final SpaceService           spaceService;

  private final ResourceBundleService  resourceBundleService;

  private final IdentityManager        identityManager;

  private final PermanentLinkService   permanentLinkService;

  /**
   * Gives the space of a project, used in project models and by the space filter of listProjects.
   */
  private final TaskSpaceScopeResolver spaceScopeResolver;

  public TaskMcpTool(ProjectService projectService, // NOSONAR
                     StatusService statusService,
                     TaskService taskService,
                     CommentService commentService,
                     LabelService labelService,
                     SpaceService spaceService,
                     TranslationService translationService,
                     ResourceBundleService resourceBundleService,
                     IdentityManager identityManager,
                     ProfilePropertyService profilePropertyService,
                     UserACL userAcl,
                     UserPortalConfigService portalConfigService,
                     PermanentLinkService permanentLinkService,
                     FavoriteService favoriteService,
                     TaskSpaceScopeResolver spaceScopeResolver) {
    this.projectService = projectService;
    this.statusService = statusService;
    this.taskService = taskService;
    this.commentService = commentService;
    this.labelService = labelService;
    this.spaceService = spaceService;
    this.resourceBundleService = resourceBundleService;
    this.identityManager = identityManager;
    this.permanentLinkService = permanentLinkService;
    this.spaceScopeResolver = spaceScopeResolver;
  }

  /**
   * Null when no conversation state is bound to the current thread; callers then pass a null
   * identity on to the services.
   */
  public Identity getCurrentUserAclIdentity() {
    ConversationState state = ConversationState.getCurrent();
    return state == null ? null : state.getIdentity();
  }

  public String getCurrentUserName() {
    Identity identity = getCurrentUserAclIdentity();
    return identity == null ? null : identity.getUserId();
  }

  /**
   * The language comes from the user's notification settings; status names are translated with it.
   */
  public Locale getCurrentUserLocale() {
    return Locale.forLanguageTag(NotificationPluginUtils.getLanguage(getCurrentUserName()));
  }

  /**
   * An unknown space is reported as not found instead of yielding an empty list. Filtering by
   * space and paging happen in memory, after all projects matching the name are fetched and
   * mapped, so the total counts only projects of that space.
   */
  public ProjectCollectionModel listProjects(Long spaceId, Integer offset, Integer limit, String name) throws ObjectNotFoundException {
    if (spaceId != null && spaceService.getSpaceById(String.valueOf(spaceId)) == null) {
      throw new ObjectNotFoundException("Space with identifier '" + spaceId + "' is not found");
    }
    List<ProjectListItemModel> projects = projectService.getProjects(getCurrentUserAclIdentity(), name)
                                                        .stream()
                                                        .map(this::toProjectModel)
                                                        .filter(project -> spaceId == null || spaceId.equals(project.getSpaceId()))
                                                        .toList();
    int usedOffset = offset(offset);
    int usedLimit = limit(limit, DEFAULT_LIMIT);
    List<ProjectListItemModel> page = projects.stream().skip(usedOffset).limit(usedLimit).toList();
    // For example, 45 projects with offset 40 and limit 20 give a page of 5 and no next offset,
    // because 40 + 5 is not below 45.
    Integer nextOffset = nextOffset(usedOffset, page.size(), projects.size());
    return new ProjectCollectionModel(page, usedOffset, usedLimit, projects.size(), nextOffset != null, nextOffset);
  }

  public ProjectListItemModel getProjectById(Long projectId) throws ObjectNotFoundException, IllegalAccessException {
    // Only view permission on the project is required.
    return toProjectModel(viewableProject(projectId));
  }

  public List<ProjectStatus> listProjectStatuses(Long projectId) throws ObjectNotFoundException, IllegalAccessException {
    // The project is checked for view permission before its statuses are read.
    return statusService.getStatuses(viewableProject(projectId).getId()).stream().map(this::toStatusModel).toList();
  }

  public List<ProjectLabel> listProjectLabels(Long projectId) throws ObjectNotFoundException, IllegalAccessException {
    return labelService.findLabelsByProject(viewableProject(projectId).getId(), getCurrentUserAclIdentity(), 0, -1)
                       .stream()
                       .map(label -> new ProjectLabel(label.getId(), label.getName()))
                       .toList();
  }

  public TaskCollectionModel listTasks(Long projectId, // NOSONAR
                                       Boolean hideCompletedTasks,
                                       Boolean includeChangeLog,
                                       Boolean overdueOnly,
                                       Integer offset,
                                       Integer limit,
                                       String title,
                                       String changedSince,
                                       String completedSince,
                                       String assignee,
                                       Long statusId,
                                       Boolean includeDescription) throws ObjectNotFoundException, IllegalAccessException {
    // Parsed once and used both for the change filter and as the start of the change history
    // below.
    Date since = date("changed_since", changedSince);
    TaskChangeFilter filter = new TaskChangeFilter(since, date("completed_since", completedSince), assignee, statusId,
                                                   Boolean.TRUE.equals(hideCompletedTasks));
    // Without a project the query covers the current user's assigned tasks; with one it covers the
    // project's tasks after the view check.
    TaskQuery query = projectId == null ? taskService.getAssignedTasksQuery(getCurrentUserName(), filter)
                                        : taskService.getProjectTasksQuery(viewableProject(projectId).getId(), filter);
    if (title != null && !title.isBlank()) {
      // The title is trimmed, lower-cased and wrapped in wildcards, so " Plan " matches with the
      // pattern %plan%.
      query.add(new SingleCondition<>("like", "title", "%" + title.trim().toLowerCase() + "%"));
    }
    if (Boolean.TRUE.equals(overdueOnly)) {
      // Overdue means due before the start of today in UTC, so a task due today is not overdue;
      // completed tasks are excluded.
      query.add(new SingleCondition<>("lt", "dueDate", Date.from(LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC))));
      query.add(new SingleCondition<>("is_false", "completed", null));
    }
    int usedOffset = offset(offset);
    int usedLimit = limit(limit, DEFAULT_LIMIT);
    List<TaskDto> tasks = taskService.findTasks(query, usedOffset, usedLimit);
    // The count uses the same query without paging, so it is the total over all pages.
    long count = taskService.countTasks(query);
    List<Object> items = new ArrayList<>();
    // With the change log, each task gets its own history call, starting at since or, when it is
    // absent, at the task's creation. Otherwise changes are fetched in one batch only when since
    // is given, and comment summaries in one call for all task ids, skipped for an empty page.
    if (Boolean.TRUE.equals(includeChangeLog)) {
      for (TaskDto task : tasks) {
        items.add(toTaskWithChanges(taskService.getTaskChanges(task, since == null ? createdTime(task) : since, true), task));
      }
    } else {
      Map<Long, List<TaskFieldChange>> changes = since == null ? Map.of() : taskService.getTasksChanges(tasks, since);
      Map<Long, CommentsSummaryDto> comments = tasks.isEmpty() ? Map.of()
                                                               : commentService.getCommentsSummaries(tasks.stream()
                                                                                                          .map(TaskDto::getId)
                                                                                                          .toList())
                                                                               .stream()
                                                                               .collect(Collectors.toMap(CommentsSummaryDto::getTaskId,
                                                                                                         Function.identity()));
      for (TaskDto task : tasks) {
        // A task missing from either map passes null, which toListItem turns into no changes and a
        // comment count of 0.
        items.add(toListItem(task, changes.get(task.getId()), comments.get(task.getId()), Boolean.TRUE.equals(includeDescription)));
      }
    }
    Integer nextOffset = nextOffset(usedOffset, tasks.size(), count);
    return new TaskCollectionModel(items, usedOffset, usedLimit, count, nextOffset != null, nextOffset);
  }

  public TaskSearchCollectionModel searchTasks(String text, Long projectId, Boolean includeCompleted,
                                               Integer limit) throws ObjectNotFoundException, IllegalAccessException {
    TaskTextSearchResult result;
    try {
      // Search hits are not paged by offset: the service returns up to the limit plus a has-more
      // flag.
      result = taskService.searchTasks(text, projectId, Boolean.TRUE.equals(includeCompleted), limit == null ? SEARCH_LIMIT : limit,
                                       getCurrentUserAclIdentity());
    } catch (IllegalArgumentException e) {
      // Only the noWord message key is translated into a tool message; any other invalid argument
      // is rethrown as it came.
      if ("task.search.noWord".equals(e.getMessage())) {
        throw new IllegalArgumentException("A text with a word to search is mandatory: numbers are not searched, a task id goes to get_task_by_id");
      }
      throw e;
    } catch (ObjectNotFoundException e) {
      // Not-found and access failures during search are reported against the project argument.
      throw notFound("Task project", projectId);
    } catch (IllegalAccessException e) {
      throw notAccessible("Task project", projectId);
    }
    List<TaskSearchResultModel> hits = new ArrayList<>();
    for (TaskDto task : result.getTasks()) {
      StatusDto status = task.getStatus();
      // A task without a status has no project, so its project fields and labels are null.
      ProjectDto project = status == null ? null : status.getProject();
      hits.add(new TaskSearchResultModel(task.getId(),
                                         task.getTitle(),
                                         link(task),
                                         task.isCompleted(),
                                         project == null ? null : project.getId(),
                                         project == null ? null : project.getName(),
                                         status == null ? null : toStatusModel(status),
                                         project == null ? null : labels(task, project)));
    }
    return new TaskSearchCollectionModel(hits, result.getLimit(), result.isHasMore());
  }

  public TaskWithChangesModel getTaskById(Long taskId) throws ObjectNotFoundException, IllegalAccessException {
    // Needs view permission only; the history spans from creation, or from the epoch when no
    // creation time is set.
    TaskDto task = task(taskId, false);
    return toTaskWithChanges(taskService.getTaskChanges(task, createdTime(task), true), task);
  }

  public TaskCommentCollectionModel listTaskCommentsById(Long taskId, Integer offset, Integer limit) throws ObjectNotFoundException,
                                                                                                     IllegalAccessException {
    // The task must be viewable before its comments are paged.
    TaskDto task = task(taskId, false);
    int usedOffset = offset(offset);
    int usedLimit = limit(limit, DEFAULT_LIMIT);
    List<TaskCommentModel> comments = commentService.getComments(task.getId(), usedOffset, usedLimit)
                                                    .stream()
                                                    .map(this::toCommentModel)
                                                    .toList();
    // Counted separately from the page, so nextOffset reflects all comments of the task.
    long count = commentService.countComments(task.getId());
    Integer nextOffset = nextOffset(usedOffset, comments.size(), count);
    return new TaskCommentCollectionModel(comments, usedOffset, usedLimit, count, nextOffset != null, nextOffset);
  }

  public TaskModel createTaskInProject(Long projectId, // NOSONAR
                                       String title,
                                       String description,
                                       String startDate,
                                       String dueDate,
                                       Priority priority,
                                       Long statusId) throws ObjectNotFoundException, IllegalAccessException {
    // The project check runs before title validation, so an unknown or hidden project is reported
    // first; creating needs only view permission on the project.
    ProjectDto project = viewableProject(projectId);
    if (title == null || title.isBlank()) {
      throw new IllegalArgumentException("A title is mandatory");
    }
    TaskDto task = new TaskDto();
    task.setTitle(title.trim());
    task.setDescription(description);
    task.setStartDate(date("start_date", startDate));
    task.setDueDate(date("due_date", dueDate));
    task.setPriority(priority == null ? Priority.NORMAL : priority);
    // Without a status id the project's default status is used; a given id must belong to this
    // project or the call fails with IllegalArgumentException.
    task.setStatus(statusId == null ? statusService.getDefaultStatus(project.getId()) : projectStatus(project, statusId));
    task.setCreatedBy(getCurrentUserName());
    // The creator is the current user, and the returned model is built from what the service
    // saved.
    return toTaskModel(taskService.createTask(task));
  }

  public TaskModel updateTaskStatus(Long taskId, Long statusId) throws ObjectNotFoundException, IllegalAccessException {
    // Needs edit permission on the task.
    TaskDto task = task(taskId, true);
    if (task.getStatus() == null) {
      throw new IllegalArgumentException("The task with identifier '" + taskId + "' has no project, hence no status");
    }
    // A null status id is looked up as 0 and must match a status of the task's project. The status
    // is resolved before editTask reloads the task, so an invalid id fails before anything is
    // saved.
    StatusDto status = projectStatus(task.getStatus().getProject(), statusId == null ? 0 : statusId);
    return editTask(taskId, changed -> changed.setStatus(status));
  }

  public TaskModel updateTaskDescription(Long taskId, String description) throws ObjectNotFoundException, IllegalAccessException {
    // Null is rejected but an empty description is accepted and stored.
    if (description == null) {
      throw new IllegalArgumentException("A description is mandatory");
    }
    return editTask(taskId, task -> task.setDescription(description));
  }

  public TaskModel updateTaskTitle(Long taskId, String title) throws ObjectNotFoundException, IllegalAccessException {
    if (title == null || title.isBlank()) {
      throw new IllegalArgumentException("A title is mandatory");
    }
    return editTask(taskId, task -> task.setTitle(title.trim()));
  }

  public TaskModel setTaskDates(Long taskId, String startDate, String dueDate) throws ObjectNotFoundException, IllegalAccessException {
    // Both dates are parsed before the task is loaded, so a malformed date fails first. An absent
    // or blank argument sets that date to null.
    Date start = date("start_date", startDate);
    Date due = date("due_date", dueDate);
    return editTask(taskId, task -> {
      task.setStartDate(start);
      task.setDueDate(due);
    });
  }

  public TaskModel setTaskPriority(Long taskId, Priority priority) throws ObjectNotFoundException, IllegalAccessException {
    if (priority == null) {
      throw new IllegalArgumentException("A priority is mandatory");
    }
    // Goes through the same reload, permission check and save as every other field edit.
    return editTask(taskId, task -> task.setPriority(priority));
  }

  public TaskModel completeTask(Long taskId) throws ObjectNotFoundException, IllegalAccessException {
    // Completion and reopening differ only in the flag written before the save.
    return editTask(taskId, task -> task.setCompleted(true));
  }

  public TaskModel reopenTask(Long taskId) throws ObjectNotFoundException, IllegalAccessException {
    return editTask(taskId, task -> task.setCompleted(false));
  }

  public TaskModel addProjectLabelToTask(Long taskId, Long labelId) throws ObjectNotFoundException, IllegalAccessException {
    TaskDto task = task(taskId, true);
    // The label must belong to the task's project and is attached through the label service, not
    // through updateTask. The returned model still lists it, because toTaskModel queries labels
    // afresh.
    labelService.addTaskToLabel(task, projectLabel(task, labelId).getId());
    return toTaskModel(task);
  }

  public TaskModel removeProjectLabelFromTask(Long taskId, Long labelId) throws ObjectNotFoundException, IllegalAccessException {
    TaskDto task = task(taskId, true);
    labelService.removeTaskFromLabel(task, projectLabel(task, labelId).getId());
    return toTaskModel(task);
  }

  public TaskModel assignTask(Long taskId, String username) throws ObjectNotFoundException, IllegalAccessException {
    // The user is checked before the task is loaded; the new assignee replaces the previous one.
    String assignee = knownUser(username);
    return editTask(taskId, task -> task.setAssignee(assignee));
  }

  public TaskModel addTaskCoworker(Long taskId, String username) throws ObjectNotFoundException, IllegalAccessException {
    String coworker = knownUser(username);
    return editTask(taskId, task -> {
      // The coworkers are copied into a new set, created empty when there are none, before the
      // addition; adding a user already present leaves the set unchanged.
      task.setCoworker(new HashSet<>(task.getCoworker() == null ? List.of() : task.getCoworker()));
      task.getCoworker().add(coworker);
    });
  }

  public TaskCommentModel addTaskComment(Long taskId, String text) throws ObjectNotFoundException, IllegalAccessException {
    if (text == null || text.isBlank()) {
      throw new IllegalArgumentException("A text is mandatory");
    }
    // Commenting needs only view permission; a null parent makes the comment a top-level one.
    return toCommentModel(commentService.addComment(task(taskId, false), getCurrentUserName(), text, null));
  }

  private ProjectDto viewableProject(Long projectId) throws ObjectNotFoundException, IllegalAccessException {
    ProjectDto project;
    try {
      // The service's EntityNotFoundException is turned into the tool's not-found message.
      project = projectService.getProject(projectId);
    } catch (EntityNotFoundException e) {
      throw notFound("Task project", projectId);
    }
    if (!project.canView(getCurrentUserAclIdentity())) {
      throw notAccessible("Task project", projectId);
    }
    return project;
  }

  /** The task, when the user may see it, or edit it when asked. */
  private TaskDto task(Long taskId, boolean edit) throws ObjectNotFoundException, IllegalAccessException {
    TaskDto task;
    try {
      // A null id is looked up as 0, while error messages still quote the id as given.
      task = taskService.getTask(taskId == null ? 0 : taskId);
    } catch (EntityNotFoundException e) {
      throw notFound("Task", taskId);
    }
    Identity identity = getCurrentUserAclIdentity();
    // An edit call requires edit permission; any other call requires view permission.
    if (edit ? !TaskUtil.hasEditPermission(task, identity) : !TaskUtil.hasViewPermission(taskService, task, identity)) {
      throw notAccessible("Task", taskId);
    }
    return task;
  }

  /** Changes the task the user may edit and saves it. */
  private TaskModel editTask(Long taskId, Consumer<TaskDto> change) throws ObjectNotFoundException, IllegalAccessException {
    TaskDto task = task(taskId, true);
    change.accept(task);
    try {
      return toTaskModel(taskService.updateTask(task));
    } catch (EntityNotFoundException e) {
      throw notFound("Task", taskId);
    }
  }

  /** A label of the task's project. */
  private LabelDto projectLabel(TaskDto task, Long labelId) {
    // A task without a status has no project and therefore no labels, so every label id is
    // rejected for it.
    ProjectDto project = task.getStatus() == null ? null : task.getStatus().getProject();
    List<LabelDto> labels = project == null ? List.of()
                                            : labelService.findLabelsByProject(project.getId(), getCurrentUserAclIdentity(), 0, -1);
    return labels.stream()
                 .filter(label -> labelId != null && label.getId() == labelId)
                 .findFirst()
                 .orElseThrow(() -> new IllegalArgumentException("The label with identifier '" + labelId
                     + "' is not a label of the task's project"));
  }

  /** The user name of a known user. */
  private String knownUser(String username) throws ObjectNotFoundException {
    // Null user names are rejected, as are names for which the identity manager returns no
    // identity.
    if (username == null || identityManager.getOrCreateIdentity(IdentityManager.ORGANIZATION, username) == null) {
      throw new ObjectNotFoundException("User with identifier '" + username + "' is not found");
    }
    return username;
  }

  /**
   * Looks the id up among all statuses of the project; an id of another project fails with
   * IllegalArgumentException naming both ids.
   */
  private StatusDto projectStatus(ProjectDto project, long statusId) {
    return statusService.getStatuses(project.getId())
                        .stream()
                        .filter(status -> status.getId() == statusId)
                        .findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("The status with identifier '" + statusId
                            + "' is not a status of the project '" + project.getId() + "'"));
  }

  private ObjectNotFoundException notFound(String type, Long id) {
    return new ObjectNotFoundException(type + " with identifier '" + id + "' is not found");
  }

  private IllegalAccessException notAccessible(String type, Long id) {
    // The message also names the current user, which is null without a conversation state.
    return new IllegalAccessException(type + " with identifier '" + id + "' is not accessible for the user '" + getCurrentUserName() + "'");
  }

  private ProjectListItemModel toProjectModel(ProjectDto project) {
    return new ProjectListItemModel(project.getId(), project.getName(), project.getDescription(), spaceScopeResolver.spaceOfProject(project));
  }

  private ProjectStatus toStatusModel(StatusDto status) {
    ResourceBundle bundle = resourceBundleService.getResourceBundle(BUNDLE, getCurrentUserLocale());
    String key = "status." + status.getName();
    return new ProjectStatus(status.getId(),
                             bundle.containsKey(key) ? bundle.getString(key) : status.getName(),
                             status.getRank() == null ? 0 : status.getRank());
  }

  private List<ProjectLabel> labels(TaskDto task, ProjectDto project) {
    // At most MAX_LIMIT labels are returned for a task.
    return labelService.findLabelsByTask(task, project.getId(), getCurrentUserAclIdentity(), 0, MAX_LIMIT)
                       .stream()
                       .map(label -> new ProjectLabel(label.getId(), label.getName()))
                       .toList();
  }

  /**
   * The description is converted to plain text, coworkers are sorted by user name, and dates
   * become UTC ISO-8601 strings.
   */
  private TaskModel toTaskModel(TaskDto task) {
    StatusDto status = task.getStatus();
    ProjectDto project = status == null ? null : status.getProject();
    return new TaskModel(task.getId(),
                         task.getTitle(),
                         TaskDescriptionText.toPlainText(task.getDescription()),
                         link(task),
                         task.isCompleted(),
                         project == null ? null : project.getId(),
                         project == null ? null : project.getName(),
                         status == null ? null : toStatusModel(status),
                         project == null ? null : labels(task, project),
                         user(task.getAssignee()),
                         task.getCoworker() == null ? null : task.getCoworker().stream().sorted().map(this::user).toList(),
                         task.getPriority(),
                         iso(task.getStartDate()),
                         iso(task.getDueDate()),
                         iso(task.getCreatedTime()),
                         user(task.getCreatedBy()));
  }

  private TaskListItemModel toListItem(TaskDto task, List<TaskFieldChange> changes, CommentsSummaryDto comments, boolean withDescription) {
    TaskModel model = toTaskModel(task);
    LocalDate today = LocalDate.now(ZoneOffset.UTC);
    // Counts whole UTC days from the due day to today. A task due three days ago gives 3; one due
    // today or later gives 0 or less, reported as null, and one without due date or completed
    // gives 0.
    long overdue = task.getDueDate() == null || task.isCompleted() ? 0
                                                                   : ChronoUnit.DAYS.between(LocalDate.ofInstant(task.getDueDate().toInstant(),
                                                                                                                 ZoneOffset.UTC),
                                                                                             today);
    TaskListItemModel item = new TaskListItemModel(task.getId(),
                                                   task.getTitle(),
                                                   model.getLink(),
                                                   task.isCompleted(),
                                                   model.getProjectId(),
                                                   model.getProjectName(),
                                                   model.getStatus(),
                                                   model.getLabels(),
                                                   model.getAssignee(),
                                                   model.getDueDate(),
                                                   model.getCreatedDate(),
                                                   overdue > 0 ? (int) overdue : null,
                                                   task.getPriority(),
                                                   comments == null ? 0 : (int) comments.getCount(),
                                                   changes == null ? null : changes.stream().map(this::toChange).toList());
    if (comments != null) {
      item.setLastComment(iso(comments.getLastCommentDate()), user(comments.getLastCommentAuthor()));
    }
    // The plain-text description is included only when the caller asks for it.
    if (withDescription) {
      item.setPlainTextDescription(model.getDescription());
    }
    return item;
  }

  private TaskWithChangesModel toTaskWithChanges(TaskChanges changes, TaskDto task) {
    return new TaskWithChangesModel(toTaskModel(task),
                                    changes.getChangeLog().stream().map(this::toChangeLog).toList(),
                                    changes.getChanges().stream().map(this::toChange).toList());
  }

  private TaskChange toChange(TaskFieldChange change) {
    // A date-valued change is reported as an ISO instant, and any other change as its raw value;
    // the timestamp is converted from epoch milliseconds.
    return new TaskChange(change.getField(),
                          change.getOldValue(),
                          change.getNewDate() == null ? change.getNewValue() : iso(change.getNewDate()),
                          Instant.ofEpochMilli(change.getCreatedTime()).toString(),
                          change.getAuthor());
  }

  private TaskChangeLog toChangeLog(ChangeLogEntry entry) {
    // The entry's epoch-millisecond timestamp becomes an ISO-8601 instant.
    return new TaskChangeLog(entry.getAuthor(), entry.getActionName(), entry.getTarget(), Instant.ofEpochMilli(entry.getCreatedTime()).toString());
  }

  private TaskCommentModel toCommentModel(CommentDto comment) {
    return new TaskCommentModel(comment.getId(),
                                comment.getTaskId(),
                                user(comment.getAuthor()),
                                TaskDescriptionText.toPlainText(comment.getComment()),
                                iso(comment.getCreatedTime()),
                                comment.getParentCommentId());
  }

  /**
   * A null user name gives no model; a name without an identity falls back to the name itself as
   * display name.
   */
  private TaskAssigneeModel user(String username) {
    if (username == null) {
      return null;
    }
    org.welvelix.social.core.identity.model.Identity identity = identityManager.getOrCreateIdentity(IdentityManager.ORGANIZATION, username);
    return new TaskAssigneeModel(username, identity == null ? username : identity.getProfile().getFullName());
  }

  private String link(TaskDto task) {
    // The link is built from the object type task and the task id as text.
    return permanentLinkService.getLink(new PermanentLinkObject("task", String.valueOf(task.getId())));
  }

  private static Date createdTime(TaskDto task) {
    // Without a creation time the epoch is used, so a history request then starts from the
    // earliest time.
    return task.getCreatedTime() == null ? new Date(0) : task.getCreatedTime();
  }

  private static String iso(Date date) {
    return date == null ? null : date.toInstant().toString();
  }

  /** A date of the argument, YYYY-MM-DD or an ISO-8601 date-time; null when absent. */
  private static Date date(String argument, String value) {
    if (value == null || value.isBlank()) {
      return null;
    }
    try {
      // Values of ten characters or fewer are parsed as YYYY-MM-DD at UTC midnight; longer values
      // must be full instants with a zone designator. A date-time without a zone fails and becomes
      // an IllegalArgumentException naming the argument.
      return Date.from(value.length() > 10 ? Instant.parse(value) : LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant());
    } catch (DateTimeParseException e) {
      throw new IllegalArgumentException("The argument '" + argument + "' is not a date: " + value);
    }
  }

  private static int offset(Integer offset) {
    // Null and negative offsets become 0.
    return offset == null ? 0 : Math.max(0, offset);
  }

  private static int limit(Integer limit, int defaultLimit) {
    // A given limit is clamped to 1..MAX_LIMIT, so 0 becomes 1 and 500 becomes 100.
    return limit == null ? defaultLimit : Math.max(1, Math.min(MAX_LIMIT, limit));
  }

  private static Integer nextOffset(int offset, int size, long count) {
    // Returns the offset just past this page, or null when the page reaches the total: offset 20
    // with 20 items of 50 gives 40, and with 30 items gives null.
    return offset + size < count ? offset + size : null;
  }
}
