/*
 * Checks how a task id string is mapped to the numeric id of a Space. The task is loaded through a
 * mocked TaskService, and every manager of its project must be a role entry on one /spaces/ group.
 * That group is then looked up through a mocked SpaceService, whose Space id must parse as a
 * number. Each test builds the task graph with givenTaskWithManagers, while setUp maps three group
 * ids to two mocked spaces and one null, and every unresolvable case is expected to yield null
 * rather than throw.
 */
package io.melbetro.task.mcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.LinkedHashSet;
import java.util.Set;

import org.welvelix.social.core.space.model.Space;
import org.welvelix.social.core.space.spi.SpaceService;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.TaskService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;

/**
 * Unit tests of the {@link TaskSpaceScopeResolver}: a task is only scoped to a
 * Space when its project is managed by roles of a single Space group.
 */
@RunWith(MockitoJUnitRunner.class)
public class TaskSpaceScopeResolverTest {

  /**
   * Task id shared by every stub and every spaceOf call; its decimal string "5" is what the
   * resolver has to parse back to 5L.
   */
  private static final long TASK_ID = 5L;

  @Mock
  private TaskService      taskService;

  @Mock
  private SpaceService     spaceService;

  /**
   * Mockito injects the two mocks above, so the resolver reaches tasks and spaces only through
   * these stubs.
   */
  @InjectMocks
  private TaskSpaceScopeResolver resolver;

  @Before
  public void setUp() {
    Space alpha = space("12");
    Space beta = space("13");
    // Stubbed leniently because most tests never reach a space lookup, and MockitoJUnitRunner's
    // strict stubbing would fail a test that leaves a plain stub unused.
    lenient().when(spaceService.getSpaceByGroupId("/spaces/alpha")).thenReturn(alpha);
    lenient().when(spaceService.getSpaceByGroupId("/spaces/beta")).thenReturn(beta);
    // A group whose lookup yields null, used to check that a missing space gives no scope.
    lenient().when(spaceService.getSpaceByGroupId("/spaces/gone")).thenReturn(null);
  }

  @Test
  public void nameIsTheOneTheDeclarationsGive() {
    assertEquals("task", resolver.getName());
  }

  @Test
  public void spaceOfTaskInSpaceProject() throws Exception {
    givenTaskWithManagers("manager:/spaces/alpha");

    // Traced: manager:/spaces/alpha gives group /spaces/alpha, whose mocked space has id "12",
    // parsed to 12L.
    assertEquals(Long.valueOf(12L), resolver.spaceOf(String.valueOf(TASK_ID)));
  }

  @Test
  public void spaceOfProjectManagedByTwoRolesOfOneGroup() throws Exception {
    // Two roles of the same space group resolve to that one space
    givenTaskWithManagers("manager:/spaces/alpha", "member:/spaces/alpha");

    assertEquals(Long.valueOf(12L), resolver.spaceOf(String.valueOf(TASK_ID)));
  }

  @Test
  public void noSpaceWhenManagersNameSeveralSpaces() throws Exception {
    givenTaskWithManagers("manager:/spaces/alpha", "manager:/spaces/beta");

    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));
    // Managers on differing groups must be rejected before any space lookup, which this
    // verification pins down.
    verify(spaceService, never()).getSpaceByGroupId(anyString());
  }

  @Test
  public void noSpaceWhenAManagerIsNotOfTheSpaceGroup() throws Exception {
    // One manager of the space group, one bare username
    givenTaskWithManagers("manager:/spaces/alpha", "john");
    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));

    // One manager of the space group, one of another group
    givenTaskWithManagers("manager:/spaces/alpha", "manager:/platform/administrators");
    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));

    verify(spaceService, never()).getSpaceByGroupId(anyString());
  }

  @Test
  public void noSpaceForPersonalProject() throws Exception {
    givenTaskWithManagers("john");
    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));

    givenTaskWithManagers("john", "mary");
    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));

    verify(spaceService, never()).getSpaceByGroupId(anyString());
  }

  @Test
  public void noSpaceForProjectOfAGroupOutsideSpaces() throws Exception {
    // A manager group assigned to the project, but not a space group
    givenTaskWithManagers("manager:/platform/administrators");

    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));
    verify(spaceService, never()).getSpaceByGroupId(anyString());
  }

  @Test
  public void noSpaceForProjectWithoutManagers() throws Exception {
    // A project with an empty set of managers
    givenTaskWithManagers();

    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));
  }

  @Test
  public void noSpaceWhenTheSpaceIsGone() throws Exception {
    // The space group no longer resolves to a space
    givenTaskWithManagers("manager:/spaces/gone");

    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));
  }

  @Test
  public void noSpaceForPersonalTask() throws Exception {
    // Personal tasks : no status, hence no project
    TaskDto task = new TaskDto();
    when(taskService.getTask(TASK_ID)).thenReturn(task);
    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));

    // A status without a project behaves the same
    task.setStatus(new StatusDto());
    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));

    verify(spaceService, never()).getSpaceByGroupId(anyString());
  }

  @Test
  public void noSpaceForMissingTask() throws Exception {
    when(taskService.getTask(TASK_ID)).thenThrow(new EntityNotFoundException(TASK_ID, TaskDto.class));

    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));
  }

  @Test
  public void noSpaceWhenTaskServiceReturnsNothing() {
    // getTask is left unstubbed here, so the mock returns null and the resolver has to cope with a
    // null task.
    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));
  }

  @Test
  public void noSpaceForNonNumericId() throws Exception {
    assertNull(resolver.spaceOf("abc"));
    // A negative number is rejected like text, the empty string and null, and all of them before
    // any task lookup, as the verify below checks.
    assertNull(resolver.spaceOf("-3"));
    assertNull(resolver.spaceOf(""));
    assertNull(resolver.spaceOf(null));

    verify(taskService, never()).getTask(anyLong());
  }

  @Test
  public void noSpaceWhenTheTaskLookupFails() throws Exception {
    when(taskService.getTask(TASK_ID)).thenThrow(new IllegalStateException("boom"));

    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));
  }

  @Test
  public void noSpaceWhenTheSpaceLookupFails() throws Exception {
    givenTaskWithManagers("manager:/spaces/alpha");
    // This stub overrides the lenient one from setUp for the same group, so the space lookup
    // throws.
    when(spaceService.getSpaceByGroupId("/spaces/alpha")).thenThrow(new IllegalStateException("boom"));

    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));
  }

  @Test
  public void noSpaceWhenSpaceIdIsNotNumeric() throws Exception {
    givenTaskWithManagers("manager:/spaces/alpha");
    // Space ids are strings; "x1" cannot be parsed to a Long, so the scope has to be null.
    Space malformed = space("x1");
    when(spaceService.getSpaceByGroupId("/spaces/alpha")).thenReturn(malformed);

    assertNull(resolver.spaceOf(String.valueOf(TASK_ID)));
  }

  /**
   * Stubs taskService.getTask(TASK_ID) to return a task whose status points at a project managed
   * by the given entries; each call replaces the previous stub.
   */
  private void givenTaskWithManagers(String... managers) throws EntityNotFoundException {
    // Distinct managers, in the order they are given
    Set<String> set = new LinkedHashSet<>();
    for (String manager : managers) {
      set.add(manager);
    }

    ProjectDto project = new ProjectDto();
    project.setId(7L);
    project.setManager(set);

    StatusDto status = new StatusDto();
    status.setProject(project);

    TaskDto task = new TaskDto();
    task.setId(TASK_ID);
    task.setStatus(status);
    when(taskService.getTask(TASK_ID)).thenReturn(task);
  }

  /**
   * Space is mocked rather than built, so only getId is answered; it returns the raw string that
   * the resolver has to parse.
   */
  private static Space space(String id) {
    Space space = mock(Space.class);
    when(space.getId()).thenReturn(id);
    return space;
  }

}
