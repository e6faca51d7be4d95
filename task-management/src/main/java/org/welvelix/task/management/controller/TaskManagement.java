package org.welvelix.task.management.controller;

import io.melbetro.task.model.TaskFilterSetting;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.welvelix.commons.api.settings.SettingService;
import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.management.model.TaskFilterData;
import org.welvelix.task.management.templates.index;
import org.welvelix.task.util.TaskUtil;

import juzu.Response;
import juzu.request.SecurityContext;

/**
 * The page: the user's projects and labels, and his tasks or, in a space, those of its first project.
 */
public class TaskManagement {

  @Inject
  TaskController taskController;

  @Inject
  SettingService settingService;

  @Inject
  index          index;

  public Response index(String space_group_id, SecurityContext securityContext) {
    return page(space_group_id, securityContext.getRemoteUser(), null, null);
  }

  /** The page with a task's detail open, or a refusal shown. */
  private Response page(String spaceGroupId, String user, Long taskId, String errorMessage) {
    Identity identity = taskController.userACL.getUserIdentity(user);
    List<ProjectDto> projects = taskController.projects(spaceGroupId, identity);
    Long projectId = spaceGroupId == null || projects.isEmpty() ? null : projects.get(0).getId();
    TaskFilterData filter = new TaskFilterData(spaceGroupId, projectId, null, null, null, null, null, null, null, null, null, null, null, null, 1);
    try {
      return taskController.list(index.with(), filter, user)
                           .set("projects", projects)
                           .set("labels", taskController.labels(identity))
                           .set("userSetting", Map.of("showHiddenProject", UserController.showHiddenProject(settingService, user)))
                           .set("taskId", taskId)
                           .set("taskModel", taskId == null ? null : taskController.taskModel(taskController.task(taskId, user, false), user))
                           .set("errorMessage", errorMessage)
                           .ok();
    } catch (IllegalAccessException | ObjectNotFoundException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  /** Opens the page with the task's detail. */
  public Response permalink(String space_group_id, Long taskId) {
    return page(space_group_id, TaskUtil.getCurrentUser(), taskId, null);
  }

  /** Keeps the grouping and ordering of the user's own tasks in a list; a refusal is shown on the page. */
  public Response changeViewState(String space_group_id, String groupBy, String orderBy) {
    String user = TaskUtil.getCurrentUser();
    try {
      taskController.filterSettingService.saveSetting(new TaskFilterSetting(0, "list", groupBy == null ? "" : groupBy,
                                                                            orderBy == null ? "" : orderBy),
                                                      user);
    } catch (IllegalAccessException | ObjectNotFoundException | IllegalArgumentException e) {
      return page(space_group_id, user, null, TaskController.message(e));
    }
    return TaskManagement_.index(space_group_id);
  }

  /** Adds a task of the user's own, titled by the input, and shows the page again, with the refusal if any. */
  public Response createTask(String space_group_id, String taskInput, String groupBy, String orderBy, SecurityContext securityContext) {
    try {
      taskController.create(null, null, taskInput, securityContext.getRemoteUser());
    } catch (IllegalAccessException | EntityNotFoundException | IllegalArgumentException e) {
      return page(space_group_id, securityContext.getRemoteUser(), null, TaskController.message(e));
    }
    return groupBy == null && orderBy == null ? TaskManagement_.index(space_group_id) : changeViewState(space_group_id, groupBy, orderBy);
  }
}
