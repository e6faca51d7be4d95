/*
 * Saves and reads a user's task-view setting for a project and tab. Both paths first check the
 * project: 0 means the user's own tasks and needs no check, while a positive id must exist and be
 * visible to the user. Saving refuses any tab, grouping or ordering outside the accepted lists,
 * then stores the setting. Reading refuses a bad tab, then blanks a stored grouping or ordering
 * that is not accepted, so callers get a value from the list or an empty string.
 */
package io.melbetro.task.service;

import io.melbetro.task.model.TaskFilterSetting;
import io.melbetro.task.storage.TaskFilterSettingStorage;

import java.util.List;

import org.springframework.stereotype.Service;
import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.portal.config.UserACL;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.ProjectService;

/**
 * A user's grouping and ordering of the task views, per project and tab. The project is checked
 * first, then each value against the accepted ones.
 */
@Service
public class TaskFilterSettingService {

  private final TaskFilterSettingStorage storage;

  private final ProjectService           projectService;

  private final UserACL                  userAcl;

  public TaskFilterSettingService(TaskFilterSettingStorage storage, ProjectService projectService, UserACL userAcl) {
    this.storage = storage;
    this.projectService = projectService;
    this.userAcl = userAcl;
  }

  public TaskFilterSetting saveSetting(TaskFilterSetting setting, String user) throws IllegalAccessException,
                                                                                  ObjectNotFoundException {
    // The project is checked before the values, so an unknown or hidden project is reported even
    // when a value is also bad.
    checkProject(setting.getProjectId(), user);
    // A null tab, group or order is refused here too, since accepted() takes null as refused; a
    // blank group or order means none.
    check(TaskFilterSetting.TAB_VIEWS, setting.getTabView(), "task.filter.tabView.invalid");
    check(TaskFilterSetting.GROUP_BY, setting.getGroupBy(), "task.filter.groupBy.invalid");
    check(TaskFilterSetting.ORDER_BY, setting.getOrderBy(), "task.filter.orderBy.invalid");
    // The setting object is stored as given and returned unchanged.
    storage.saveSetting(setting, user);
    return setting;
  }

  /** The stored setting; a group or order that is not stored, or not accepted, comes back blank. */
  public TaskFilterSetting getSetting(long projectId, String tabView, String user) throws IllegalAccessException,
                                                                                   ObjectNotFoundException {
    checkProject(projectId, user);
    check(TaskFilterSetting.TAB_VIEWS, tabView, "task.filter.tabView.invalid");
    TaskFilterSetting setting = storage.getSetting(projectId, tabView, user);
    // The storage gives null when nothing is stored, and null is not accepted, so it becomes ""; a
    // stored groupBy of "priority", absent from GROUP_BY, also comes back as "".
    setting.setGroupBy(accepted(TaskFilterSetting.GROUP_BY, setting.getGroupBy()) ? setting.getGroupBy() : "");
    setting.setOrderBy(accepted(TaskFilterSetting.ORDER_BY, setting.getOrderBy()) ? setting.getOrderBy() : "");
    return setting;
  }

  private void checkProject(long projectId, String user) throws IllegalAccessException, ObjectNotFoundException {
    // A negative id is refused as a bad argument, not as a missing project.
    if (projectId < 0) {
      throw new IllegalArgumentException("task.filter.projectId.invalid");
    }
    // 0 stands for the user's own tasks, so no project is looked up or checked.
    if (projectId > 0) {
      ProjectDto project;
      try {
        project = projectService.getProject(projectId);
      } catch (EntityNotFoundException e) {
        throw new ObjectNotFoundException(e.getMessage());
      }
      Identity identity = userAcl.getUserIdentity(user);
      // A user with no identity is refused just like one who cannot view the project.
      if (identity == null || !project.canView(identity)) {
        throw new IllegalAccessException("task.filter.project.notAccessible");
      }
    }
  }

  /**
   * Refuses a value that accepted() rejects, with the given message key as an
   * IllegalArgumentException.
   */
  private static void check(List<String> accepted, String value, String refusal) {
    if (!accepted(accepted, value)) {
      throw new IllegalArgumentException(refusal);
    }
  }

  /** A value of the list, or blank for none. */
  private static boolean accepted(List<String> accepted, String value) {
    // Null is never accepted, and the empty string always is, whatever the list.
    return value != null && (value.isEmpty() || accepted.contains(value));
  }
}
