package io.melbetro.task.mcp;

import io.melbetro.mcp.server.plugin.SpaceScopeResolver;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.ProjectService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Maps a task project to the Melbetro space that owns it. A project is attached to
 * a single space: its manager group id has to be a single {@code /spaces/}
 * group, which this resolver turns into the space id. Anything else is a
 * project not related to any space and cannot be scoped, so no space is
 * returned for it.
 *
 * <p>
 * The project is first loaded from its numeric id. Any identifier that is not
 * numeric resolves to no space.
 */
@Service("projectSpaceScopeResolver")
@Slf4j
@Profile("mcp-server")
public class ProjectSpaceScopeResolver implements SpaceScopeResolver { // NOSONAR

  public static final String   NAME = "project";

  @Autowired
  private ProjectService       projectService;

  @Autowired
  private TaskSpaceScopeResolver taskSpaceScopeResolver;

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public Long spaceOf(String objectId) {
    // StringUtils.isNumeric is false for null, empty and signed values such as "-5", so these
    // never reach the project service.
    if (!StringUtils.isNumeric(objectId)) {
      return null;
    }
    try {
      ProjectDto project = projectService.getProject(Long.parseLong(objectId));
      // The space rule lives in TaskSpaceScopeResolver, so projects and tasks map to spaces in the
      // same way.
      return project == null ? null : taskSpaceScopeResolver.spaceOfProject(project);
    } catch (EntityNotFoundException e) {
      // Unknown project: no space is returned
      return null;
    } catch (RuntimeException e) {
      // Other failures, including a digit string too large for a long, are logged at debug level
      // and give no space instead of propagating.
      log.debug("The space of project '{}' couldn't be read", objectId, e);
      return null;
    }
  }

}
