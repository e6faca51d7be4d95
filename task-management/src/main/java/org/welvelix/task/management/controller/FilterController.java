/*
 * Renders the filter panel of a task list for the current user, taking every piece of data from
 * the injected TaskController: the labels of the projects he sees, the statuses and viewers of the
 * chosen project, and the fixed due date categories. A positive projectId narrows the labels,
 * statuses and assignees to that project. Otherwise labels span all his projects, no status is
 * offered and the only assignee offered is the user himself. Errors from the project checks become
 * the same text refusal TaskController answers.
 */
package org.welvelix.task.management.controller;

import java.util.List;

import javax.inject.Inject;

import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.management.templates.taskFilter;

import juzu.Response;
import juzu.request.SecurityContext;

/**
 * The filter panel of a task list: the labels, statuses, assignees (the users who see the project)
 * and due dates to filter by.
 */
public class FilterController {

  /**
   * The panel keeps no state of its own; services, the label list, the access checks and the
   * bundle all come from here.
   */
  @Inject
  TaskController taskController;

  @Inject
  taskFilter     taskFilter;

  public Response toggleFilter(Long projectId, Long labelId, String dueCategory, SecurityContext securityContext) {
    String user = securityContext.getRemoteUser();
    try {
      // A null or non-positive id such as 0 means no project, and the filter data then carries a
      // null project id too.
      boolean inProject = projectId != null && projectId > 0;
      // For a project, findUsers(null) lists the users and only those able to view the project are
      // kept; viewableProject refuses first when the current user cannot see it.
      return taskFilter.with()
                       .userService(taskController.userService)
                       .filterLabel(taskController.labels(taskController.userACL.getUserIdentity(user))
                                                  .stream()
                                                  .filter(label -> !inProject || label.getProjectId() == projectId)
                                                  .toList())
                       .status(inProject ? taskController.statusService.getStatuses(projectId) : List.of())
                       .filterAssignee(inProject ? taskController.userService.findUsers(null)
                                                                              .stream()
                                                                              .filter(taskController.viewer(taskController.viewableProject(projectId, user)))
                                                                              .toList()
                                                 : List.of(user))
                       .filterDueDate(TaskController.DUE_DATES)
                       .bundle(taskController.bundle())
                       .filterData(new org.welvelix.task.management.model.TaskFilterData(null, inProject ? projectId : null, labelId, null,
                                                                                         null, null, null, null, null, null, null, null,
                                                                                         dueCategory, null, 1))
                       .ok();
    } catch (IllegalAccessException | EntityNotFoundException e) {
      // IllegalAccessException answers 403 and EntityNotFoundException 404.
      return TaskController.refusal(e);
    }
  }
}
