package org.welvelix.task.management.controller;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.welvelix.commons.api.settings.SettingService;
import org.welvelix.commons.api.settings.SettingValue;
import org.welvelix.commons.api.settings.data.Context;
import org.welvelix.commons.api.settings.data.Scope;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.util.TaskUtil;

import juzu.Response;
import juzu.request.SecurityContext;
import tools.jackson.databind.json.JsonMapper;

/**
 * The users of the portlet: their labels, their hidden projects, and the users to choose from.
 */
public class UserController {

  private static final Scope SCOPE = Scope.APPLICATION.id("task");

  @Inject
  TaskController             taskController;

  @Inject
  SettingService             settingService;

  /** The names of the users, separated by commas, as JSON by user name. */
  public Response getDisplayNameOfUser(String usernames) {
    Map<String, String> names = new LinkedHashMap<>();
    Arrays.stream(usernames == null ? new String[0] : usernames.split(","))
          .map(String::trim)
          .filter(name -> !name.isEmpty())
          .forEach(name -> names.put(name, taskController.userService.getDisplayName(name)));
    return json(names);
  }

  /** The users whose name holds the query and who see the project, to mention in a comment. */
  public Response findUsersToMention(String query, Long projectId) {
    try {
      ProjectDto project = taskController.viewableProject(projectId, TaskUtil.getCurrentUser());
      return json(users(query, taskController.viewer(project)));
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  /** The users whose name holds the query. */
  public Response findUser(String query, Long projectId) {
    return json(users(query, user -> true));
  }

  private List<Map<String, String>> users(String query, Predicate<String> kept) {
    return taskController.userService.findUsers(query)
                                     .stream()
                                     .filter(kept)
                                     .map(user -> Map.of("username", user, "fullName", taskController.userService.getDisplayName(user)))
                                     .toList();
  }

  /** The labels of the projects the user sees, as JSON. */
  public Response findLabel(SecurityContext securityContext) {
    return json(taskController.labels(taskController.userACL.getUserIdentity(securityContext.getRemoteUser())));
  }

  /** Shows the projects the user hides in his project tree, or hides them again. */
  public Response showHiddenProject(Boolean show, SecurityContext securityContext) {
    settingService.set(Context.USER.id(securityContext.getRemoteUser()), SCOPE, "showHiddenProject", SettingValue.create(Boolean.TRUE.equals(show)));
    return json(showHiddenProject(settingService, securityContext.getRemoteUser()));
  }

  /** Hides a project in the user's project tree, or shows it again. */
  public Response hideProject(Long projectId, Boolean hide) {
    try {
      String user = TaskUtil.getCurrentUser();
      taskController.viewableProject(projectId, user);
      taskController.projectService.hideProject(projectId, user, Boolean.TRUE.equals(hide));
      return json(Boolean.TRUE.equals(hide));
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  static boolean showHiddenProject(SettingService settingService, String user) {
    SettingValue<?> value = settingService.get(Context.USER.id(user), SCOPE, "showHiddenProject");
    return value != null && Boolean.TRUE.equals(value.getValue());
  }

  static Response json(Object value) {
    return Response.ok(JsonMapper.shared().writeValueAsString(value)).withMimeType("application/json");
  }
}
