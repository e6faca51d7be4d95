/*
 * Answers the status handlers of the task portlet through the injected TaskController: renaming a
 * status, listing a project's statuses as JSON, and turning a status name into its label. A rename
 * needs the user to manage the status's project, a listing only to see it; each JSON status
 * carries id, name, label and rank.
 */
package org.welvelix.task.management.controller;

import java.util.Map;

import javax.inject.Inject;

import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.util.TaskUtil;

import juzu.Response;

/**
 * The statuses of a project: renamed by its managers, listed, and their labels.
 */
public class StatusController {

  @Inject
  TaskController taskController;

  public Response updateStatus(Long id, String name) {
    try {
      StatusDto status = taskController.statusService.getStatus(id);
      // The right is checked on the status's own project, so a status id cannot reach a project
      // the user does not manage.
      taskController.managedProject(status.getProject().getId(), TaskUtil.getCurrentUser());
      if (name == null || name.isBlank()) {
        throw new IllegalArgumentException(taskController.bundle().getString("message.value.mandatory"));
      }
      return UserController.json(model(taskController.statusService.updateStatus(id, name.trim())));
    } catch (IllegalAccessException | EntityNotFoundException | IllegalArgumentException e) {
      return TaskController.refusal(e);
    }
  }

  /** The label of a status name. */
  public Response resolveStatusName(String name) {
    // Answers the translated label, or the name itself when the bundle has no "status." key for
    // it.
    return Response.ok(taskController.statusLabel(name)).withMimeType("text/plain");
  }

  /** The statuses of a project the user sees, in column order, as JSON. */
  public Response getAllStatus(Long projectId) {
    try {
      taskController.viewableProject(projectId, TaskUtil.getCurrentUser());
      return UserController.json(taskController.statusService.getStatuses(projectId).stream().map(this::model).toList());
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  private Map<String, Object> model(StatusDto status) {
    return Map.of("id", status.getId(), "name", status.getName(), "label", taskController.statusLabel(status.getName()), "rank", status.getRank());
  }
}
