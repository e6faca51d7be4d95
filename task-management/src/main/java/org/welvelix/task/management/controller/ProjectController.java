/*
 * Serves the project pages and JSON answers of the task portlet, taking the services, access
 * checks, bundle and refusals from the injected TaskController. Reads pass through
 * viewableProject, and every change passes through managedProject first, so a user who cannot edit
 * the project gets a 403 before anything is saved. The field edits (name, description, parent,
 * color, permissions) share the private update helper, which loads the managed project, applies a
 * Change, saves it and answers id, name and color as JSON. Hierarchies are walked through
 * getParent, upward for breadcrumbs and by parent id for the JSON tree.
 */
package org.welvelix.task.management.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.welvelix.commons.api.settings.SettingService;
import org.welvelix.services.organization.OrganizationService;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.management.model.TaskFilterData;
import org.welvelix.task.management.templates.confirmDeleteProject;
import org.welvelix.task.management.templates.groupSelectorDialog;
import org.welvelix.task.management.templates.listProjects;
import org.welvelix.task.management.templates.messageDialog;
import org.welvelix.task.management.templates.permissionSuggest;
import org.welvelix.task.management.templates.projectDetail;
import org.welvelix.task.management.templates.projectForm;
import org.welvelix.task.management.templates.projectSearchResult;
import org.welvelix.task.management.templates.shareDialog;
import org.welvelix.task.management.templates.userSelectorDialog;
import org.welvelix.task.util.TaskUtil;

import juzu.Response;
import juzu.request.SecurityContext;

/**
 * The projects of the portlet: their tree, creation, detail, editing, copies, removal and sharing
 * with users and groups. Only a project's managers change it.
 */
public class ProjectController {

  /**
   * Users per page of the user selector; openUserSelector derives its page count from it.
   */
  public static final int     USERS_PAGE_SIZE = 10;

  /**
   * Source of the project, status and user services, of viewableProject and managedProject, of the
   * bundle and of refusal.
   */
  @Inject
  TaskController              taskController;

  @Inject
  OrganizationService         organizationService;

  @Inject
  SettingService              settingService;

  @Inject
  listProjects                listProjects;

  @Inject
  projectForm                 projectForm;

  @Inject
  projectDetail               projectDetail;

  @Inject
  confirmDeleteProject        confirmDeleteProject;

  @Inject
  shareDialog                 shareDialog;

  @Inject
  permissionSuggest           permissionSuggest;

  @Inject
  userSelectorDialog          userSelectorDialog;

  @Inject
  groupSelectorDialog         groupSelectorDialog;

  @Inject
  projectSearchResult         projectSearchResult;

  @Inject
  messageDialog               messageDialog;

  /**
   * Lists the user's projects, narrowed to those managed through the space's group when
   * space_group_id is given, with his hidden-project setting and a first-page filter on that
   * space; no project is selected.
   */
  public Response projectTree(String space_group_id, SecurityContext securityContext) {
    String user = securityContext.getRemoteUser();
    return listProjects.with()
                       .projects(taskController.projects(space_group_id, taskController.userACL.getUserIdentity(user)))
                       .userSetting(Map.of("showHiddenProject", UserController.showHiddenProject(settingService, user)))
                       .currentProjectId(null)
                       .set("filter", new TaskFilterData(space_group_id, null, null, null, null, null, null, null, null, null, null, null, null, null, 1))
                       .set("bundle", taskController.bundle())
                       .set("currentUser", user)
                       .ok();
  }

  /** The tree of the user's projects, as JSON: id, name and children. */
  public Response projectTreeAsJSON(String space_group_id) {
    // Uses the identity of TaskUtil's current user, since this handler takes no SecurityContext.
    List<ProjectDto> projects = taskController.projects(space_group_id, identity());
    // A null parent asks for the roots of the tree.
    return UserController.json(tree(projects, null));
  }

  public Response projectForm(Long parentId, SecurityContext securityContext) {
    try {
      // Without a parent id the form is for a top-level project; otherwise the parent must be
      // viewable, else 403 or 404.
      ProjectDto parent = parentId == null ? null : taskController.viewableProject(parentId, securityContext.getRemoteUser());
      // The breadcrumbs include the parent itself, so the form shows the full path down to where
      // the new project goes.
      return projectForm.with().parent(parent).user(securityContext.getRemoteUser()).breadcumbs(breadcrumbs(parent, true)).set("bundle", taskController.bundle()).ok();
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  /**
   * A project of the user's, or in a space one of the space's group, under a parent he manages,
   * with the starting statuses.
   */
  public Response createProject(String space_group_id, String name, String description, Long parentId, Boolean calInteg,
                                SecurityContext securityContext) {
    String user = securityContext.getRemoteUser();
    try {
      ProjectDto project = new ProjectDto();
      project.setName(required(name));
      project.setDescription(description);
      project.setCalendarIntegrated(Boolean.TRUE.equals(calInteg));
      // A personal project: its creator is its only manager and it has no participators.
      if (space_group_id == null || space_group_id.isBlank()) {
        project.setManager(Set.of(user));
        project.setParticipator(Set.of());
      } else if (taskController.userACL.getUserIdentity(user).isMemberOf(space_group_id)) {
        project.setManager(Set.of("manager:" + space_group_id));
        project.setParticipator(Set.of("member:" + space_group_id));
      } else {
        throw new IllegalAccessException(taskController.bundle().getString("message.space.notMember"));
      }
      // The parent must be one the user manages, so nobody nests a project under one he cannot
      // change.
      project.setParent(parentId == null ? null : taskController.managedProject(parentId, user));
      project = taskController.projectService.createProject(project);
      // The initial statuses are created on the project returned by createProject, the saved one.
      taskController.statusService.createInitialStatuses(project);
      return UserController.json(Map.of("id", project.getId(), "name", project.getName()));
    } catch (IllegalAccessException | EntityNotFoundException | IllegalArgumentException e) {
      return TaskController.refusal(e);
    }
  }

  /** The project with its parent, its path, and who manages and participates: users by name, groups. */
  public Response projectDetail(Long id) {
    try {
      ProjectDto project = taskController.viewableProject(id, TaskUtil.getCurrentUser());
      Map<String, String> users = new LinkedHashMap<>();
      List<String> groups = new ArrayList<>();
      // Entries holding ':' are group permissions; the others are user names, mapped to display
      // names in first-seen order by the LinkedHashMap, so a user who both manages and
      // participates appears once.
      Stream.concat(project.getManager().stream(), project.getParticipator().stream())
            .forEach(entry -> {
              if (entry.contains(":")) {
                groups.add(entry);
              } else {
                users.put(entry, taskController.userService.getDisplayName(entry));
              }
            });
      return projectDetail.with()
                          .parent(project.getParent())
                          .project(project)
                          .userMap(users)
                          .groups(groups)
                          .breadcumbs(breadcrumbs(project, false))
                          .set("bundle", taskController.bundle())
                          .ok();
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  /** The path of a project, from its root, as JSON; the project itself last when asked. */
  public Response getBreadCumbs(Long id, Boolean isBreadcrumb) {
    try {
      ProjectDto project = taskController.viewableProject(id, TaskUtil.getCurrentUser());
      // With isBreadcrumb true the project itself ends the path; each step is reduced to id and
      // name. Example: C under B under A gives [A, B, C], or [A, B] without it.
      return UserController.json(breadcrumbs(project, Boolean.TRUE.equals(isBreadcrumb)).stream()
                                                                                       .map(p -> Map.of("id", p.getId(), "name", p.getName()))
                                                                                       .toList());
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  /** Saves the name, description and parent (an id, blank for none) of a project the user manages. */
  public Response saveProjectInfo(Long projectId, String parent, String name, String description) {
    return update(projectId, project -> {
      // Each field changes only when sent, so a partial form leaves the others as they are.
      if (name != null) {
        project.setName(required(name));
      }
      if (description != null) {
        project.setDescription(description);
      }
      if (parent != null) {
        // Blank or "0" detaches the project; any other value must be the id of a project the user
        // manages, and a non-number makes Long.valueOf throw NumberFormatException, an
        // IllegalArgumentException answered with 400.
        project.setParent(parent.isBlank() || "0".equals(parent) ? null : taskController.managedProject(Long.valueOf(parent), TaskUtil.getCurrentUser()));
      }
    });
  }

  /**
   * The color is stored as given; update answers it back, or an empty string when it is null.
   */
  public Response changeProjectColor(Long projectId, String color) {
    return update(projectId, project -> project.setColor(color));
  }

  /** A copy of a project the user manages, with its tasks when cloneTask is "true". */
  public Response cloneProject(Long id, String cloneTask, SecurityContext securityContext) {
    String user = securityContext.getRemoteUser();
    try {
      // Called only for its exception: the copy is made by the service from the id.
      taskController.managedProject(id, user);
      // Boolean.parseBoolean is true only for "true" in any case; null or anything else copies the
      // project without its tasks.
      ProjectDto clone = taskController.projectService.cloneProject(id, Boolean.parseBoolean(cloneTask), user);
      return UserController.json(Map.of("id", clone.getId(), "name", clone.getName()));
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  /**
   * Only renders the dialog; deleteProject checks the rights.
   */
  public Response openConfirmDelete(Long id) {
    return confirmDeleteProject.with().pid(id).msg(taskController.bundle().getString("message.project.confirmDelete")).set("bundle", taskController.bundle()).ok();
  }

  /** Removes a project the user manages, with its children when asked. */
  public Response deleteProject(Long projectId, Boolean deleteChild) {
    try {
      taskController.managedProject(projectId, TaskUtil.getCurrentUser());
      // A null deleteChild counts as false.
      taskController.projectService.removeProject(projectId, Boolean.TRUE.equals(deleteChild));
      // Answers the id of the removed project.
      return UserController.json(projectId);
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  /** Who manages and who participates in a project the user manages, to change them. */
  public Response openShareDialog(Long id) {
    try {
      ProjectDto project = taskController.managedProject(id, TaskUtil.getCurrentUser());
      return shareDialog.with()
                        .managers(sorted(project.getManager()))
                        .participants(sorted(project.getParticipator()))
                        .pid(id)
                        .msTypes(organizationService.getMembershipTypes())
                        .set("bundle", taskController.bundle())
                        .ok();
    } catch (IllegalAccessException | EntityNotFoundException e) {
      return TaskController.refusal(e);
    }
  }

  /**
   * Sets the managers (type manager) or the participators (type participator) of a project the
   * user manages: user names and "membershipType:/group" entries; a project keeps a manager.
   */
  public Response savePermission(Long id, String[] permissions, String type) {
    // Each submitted value may itself be comma-separated; entries are trimmed, blanks dropped and
    // duplicates merged. Example: ["a, b", "b", " "] gives {a, b}; a null array gives an empty
    // set.
    Set<String> entries = Arrays.stream(permissions == null ? new String[0] : permissions)
                                .flatMap(permission -> Arrays.stream(permission.split(",")))
                                .map(String::trim)
                                .filter(permission -> !permission.isEmpty())
                                .collect(Collectors.toSet());
    return update(id, project -> {
      // An empty manager set falls to the last branch and is refused with 400, so this path never
      // leaves a project without managers; participators may be emptied, and any other type is
      // refused too.
      if ("manager".equals(type) && !entries.isEmpty()) {
        project.setManager(entries);
      } else if ("participator".equals(type)) {
        project.setParticipator(entries);
      } else {
        throw new IllegalArgumentException(taskController.bundle().getString("message.permission.invalid"));
      }
    });
  }

  /** The users and groups whose name holds the keyword, as the entries of a permission. */
  public Response findPermission(String keyword) {
    // A null keyword searches with an empty term; groups match case-insensitively anywhere in
    // their name.
    String search = keyword == null ? "" : keyword.trim().toLowerCase();
    List<String> permissions = new ArrayList<>(taskController.userService.findUsers(search));
    // Groups are offered in the "type:group" form with "*" as the type.
    organizationService.getGroups().stream().filter(group -> group.toLowerCase().contains(search)).forEach(group -> permissions.add("*:" + group));
    return permissionSuggest.with().permissions(permissions).keyword(keyword).ok();
  }

  /** A page of the users whose name holds the keyword, to add to a project as managers or participators (type). */
  public Response openUserSelector(Long id, String type, Integer page, String keyword, String filter) {
    // The keyword is passed to findUsers unchanged, null included.
    List<String> users = taskController.userService.findUsers(keyword);
    // Ceiling division with at least one page: 0 users give 1 page, 10 give 1, 11 give 2.
    int pages = Math.max(1, (users.size() + USERS_PAGE_SIZE - 1) / USERS_PAGE_SIZE);
    // The requested page is clamped into 1..pages: page 5 of 2 pages shows page 2, null or 0 shows
    // page 1.
    int current = Math.min(pages, page == null ? 1 : Math.max(1, page));
    // The page is the slice from (current - 1) * 10 up to min(size, current * 10); for 23 users
    // page 3 holds indices 20 to 22.
    return userSelectorDialog.with()
                             .users(users.subList((current - 1) * USERS_PAGE_SIZE, Math.min(users.size(), current * USERS_PAGE_SIZE)))
                             .type(type)
                             .keyword(keyword)
                             .filter(filter)
                             .totalPage(pages)
                             .currentPage(current)
                             .hasNext(current < pages)
                             .set("pid", id)
                             .set("userService", taskController.userService)
                             .set("bundle", taskController.bundle())
                             .ok();
  }

  /** The groups and membership types to choose a group permission from; the groups alone when asked. */
  public Response openGroupSelector(String type, Boolean onlyGroup) {
    // Without onlyGroup the membership types are listed too; with it they are left empty.
    return groupSelectorDialog.with()
                              .groups(organizationService.getGroups())
                              .membershipTypes(Boolean.TRUE.equals(onlyGroup) ? List.of() : organizationService.getMembershipTypes())
                              .type(type)
                              .groupOnly(Boolean.TRUE.equals(onlyGroup))
                              .set("bundle", taskController.bundle())
                              .ok();
  }

  /** The projects the user sees whose name holds the keyword. */
  public Response findProject(String keyword, Long currentProject) {
    // The same identity searches the projects and reaches the template.
    Identity identity = identity();
    return projectSearchResult.with()
                              .keyword(keyword)
                              .projects(taskController.projectService.getProjects(identity, keyword))
                              .currentProjectId(currentProject)
                              .identity(identity)
                              .set("bundle", taskController.bundle())
                              .ok();
  }

  public Response openWarningDialog(String msg) {
    return messageDialog.with().msg(msg).type("warning").ok();
  }

  /**
   * A change to a loaded project; it may throw the access and lookup exceptions, as managedProject
   * does for a new parent.
   */
  private interface Change {
    void apply(ProjectDto project) throws IllegalAccessException, EntityNotFoundException;
  }

  /** Changes a project the user manages and saves it; answers it as JSON. */
  private Response update(Long projectId, Change change) {
    try {
      // The project is checked before the change runs, so a Change may assume the user manages it;
      // an exception inside it becomes a refusal and nothing is saved.
      ProjectDto project = taskController.managedProject(projectId, TaskUtil.getCurrentUser());
      change.apply(project);
      project = taskController.projectService.updateProject(project);
      // Map.of rejects null values, hence the empty string for a missing color.
      return UserController.json(Map.of("id", project.getId(), "name", project.getName(), "color", project.getColor() == null ? "" : project.getColor()));
    } catch (IllegalAccessException | EntityNotFoundException | IllegalArgumentException e) {
      return TaskController.refusal(e);
    }
  }

  /**
   * Children of a node are the projects whose parent id equals its id, built recursively. With
   * parentId null the roots are those without a parent or whose parent is not in the list, so a
   * project under one the user does not see still appears. Example: A, B under A, and C under an
   * unlisted D give [A [B], C].
   */
  private List<Map<String, Object>> tree(List<ProjectDto> projects, Long parentId) {
    List<Long> ids = projects.stream().map(ProjectDto::getId).toList();
    return projects.stream()
                   .filter(project -> parentId == null ? project.getParent() == null || !ids.contains(project.getParent().getId())
                                                       : project.getParent() != null && project.getParent().getId() == parentId)
                   .map(project -> {
                     // A mutable copy because "children" is added after Map.of built the rest.
                     Map<String, Object> node = new HashMap<>(Map.of("id", project.getId(), "name", project.getName()));
                     node.put("children", tree(projects, project.getId()));
                     return node;
                   })
                   .toList();
  }

  /** The ancestors of the project from the root, and the project itself when asked. */
  private static List<ProjectDto> breadcrumbs(ProjectDto project, boolean withProject) {
    List<ProjectDto> path = new ArrayList<>();
    // Starts at the project or at its parent and follows getParent up to the root, nearest first;
    // a null project gives an empty list.
    for (ProjectDto ancestor = project == null ? null : withProject ? project : project.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
      path.add(ancestor);
    }
    // Reversed so the root comes first.
    Collections.reverse(path);
    return path;
  }

  /**
   * Refuses null or blank with a 400 message and returns the trimmed value.
   */
  private String required(String value) {
    if (value == null || value.isBlank()) {
      throw new IllegalArgumentException(taskController.bundle().getString("message.value.mandatory"));
    }
    return value.trim();
  }

  private static List<String> sorted(Set<String> entries) {
    return entries.stream().sorted().toList();
  }

  /**
   * The identity of TaskUtil's current user, for the handlers that take no SecurityContext.
   */
  private Identity identity() {
    return taskController.userACL.getUserIdentity(TaskUtil.getCurrentUser());
  }
}
