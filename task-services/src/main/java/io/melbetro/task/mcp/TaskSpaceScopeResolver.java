package io.melbetro.task.mcp;

import io.melbetro.mcp.server.plugin.SpaceScopeResolver;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.welvelix.social.core.space.model.Space;
import org.welvelix.social.core.space.spi.SpaceService;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.TaskService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Maps a task to the Melbetro space that owns it. A task belongs to a single
 * project, itself owned by a single space: the resolver reads the manager group
 * id of the project and turns the {@code /spaces/} group id into the space id.
 * A project without manager group at all, or a manager owned by more than one
 * group, is a project not related to any space and cannot be scoped, so no
 * space is returned for it.
 *
 * <p>
 * The task is first loaded from its numeric id. Any identifier that is not
 * numeric resolves to no space.
 */
@Service("taskSpaceScopeResolver")
@Slf4j
@Profile("mcp-server")
public class TaskSpaceScopeResolver implements SpaceScopeResolver { // NOSONAR

  public static final String NAME = "task";

  private static final String SPACES_PREFIX = "/spaces/";

  @Autowired
  private TaskService         taskService;

  @Autowired
  private SpaceService        spaceService;

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public Long spaceOf(String objectId) {
    if (!StringUtils.isNumeric(objectId)) {
      return null;
    }
    try {
      TaskDto task = taskService.getTask(Long.parseLong(objectId));
      // Task, status and project are each null-checked, so a missing link anywhere in the chain
      // gives no space.
      StatusDto status = task == null ? null : task.getStatus();
      ProjectDto project = status == null ? null : status.getProject();
      return project == null ? null : spaceOfProject(project);
    } catch (EntityNotFoundException e) {
      // Unknown task: no space is returned
      return null;
    } catch (RuntimeException e) {
      log.debug("The space of task '{}' couldn't be read", objectId, e);
      return null;
    }
  }

  /**
   * Expects a non-null project, which both callers check first. Returns null unless the manager
   * entries name exactly one space group.
   */
  public Long spaceOfProject(ProjectDto project) {
    // Roles are stripped before collecting into a set, so several roles on one group count once:
    // "r1:/spaces/a" and "r2:/spaces/a" both give "/spaces/a".
    Set<String> groupIds = project.getManager() == null ? Set.of()
                                                        : project.getManager().stream().map(TaskSpaceScopeResolver::groupIdOf)
                                                                 .collect(Collectors.toSet());
    // A project is owned by a single space: no group, or more than one group,
    // is a project not related to any space
    if (groupIds.size() != 1) {
      return null;
    }
    String groupId = groupIds.iterator().next();
    if (!groupId.startsWith(SPACES_PREFIX)) {
      return null;
    }
    Space space = spaceService.getSpaceByGroupId(groupId);
    // A missing space or a non-numeric space id gives null rather than a NumberFormatException.
    return space == null || !StringUtils.isNumeric(space.getId()) ? null : Long.valueOf(space.getId());
  }

  private static String groupIdOf(String permission) { // NOSONAR
    // Remove the role of the group permission id to get the group id
    int index = permission == null ? -1 : permission.indexOf(':');
    // Splits at the first colon only, so "r:/a:b" gives "/a:b". A null or colon-less entry becomes
    // an empty group id, which fails the prefix check or makes the set hold more than one group.
    return index < 0 ? StringUtils.EMPTY : permission.substring(index + 1);
  }

}
