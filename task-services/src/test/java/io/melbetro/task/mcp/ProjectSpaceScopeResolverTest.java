/*
 * Tests ProjectSpaceScopeResolver against a mocked ProjectService and SpaceService, with the
 * resolver wired to a real TaskSpaceScopeResolver that holds the mocked SpaceService, so
 * group-to-space lookups pass through it. Each test stubs a project's manager set with
 * givenProjectWithManagers, calls spaceOf with the project id as text, and expects either the
 * space id as a Long or null. Setup stubs three group ids: alpha gives a space with id "12", beta
 * gives "13", and gone gives no space.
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
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.ProjectService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A project's space is the one space whose group manages it. Every way a
 * project is not managed by one space, and every failure on the way, answers
 * null.
 */
@RunWith(MockitoJUnitRunner.class)
public class ProjectSpaceScopeResolverTest {

  private static final long PROJECT_ID = 7;

  @Mock
  private ProjectService projectService;

  @Mock
  private SpaceService spaceService;

  private ProjectSpaceScopeResolver resolver;

  @Before
  public void setUp() {
    // The mocked SpaceService goes into this real task resolver rather than into the project
    // resolver, so space lookups are exercised through the task resolver's own code.
    TaskSpaceScopeResolver taskResolver = new TaskSpaceScopeResolver();
    ReflectionTestUtils.setField(taskResolver, "spaceService", spaceService);

    resolver = new ProjectSpaceScopeResolver();
    ReflectionTestUtils.setField(resolver, "projectService", projectService);
    ReflectionTestUtils.setField(resolver, "taskSpaceScopeResolver", taskResolver);

    Space alpha = space("12");
    Space beta = space("13");
    // Lenient, because several tests never look up a space, and the strict Mockito runner would
    // otherwise fail them for unused stubs.
    lenient().when(spaceService.getSpaceByGroupId("/spaces/alpha")).thenReturn(alpha);
    lenient().when(spaceService.getSpaceByGroupId("/spaces/beta")).thenReturn(beta);
    lenient().when(spaceService.getSpaceByGroupId("/spaces/gone")).thenReturn(null);
  }

  @Test
  public void nameAndWiringAreTheOnesTheDeclarationGives() {
    assertEquals("project", resolver.getName());
    // Checks the annotations themselves: the bean name, and that both resolvers are active only
    // under the mcp-server profile.
    assertEquals("projectSpaceScopeResolver", ProjectSpaceScopeResolver.class.getAnnotation(Service.class).value());
    assertEquals("mcp-server", ProjectSpaceScopeResolver.class.getAnnotation(Profile.class).value()[0]);
    assertEquals("mcp-server", TaskSpaceScopeResolver.class.getAnnotation(Profile.class).value()[0]);
  }

  @Test
  public void spaceOfProjectManagedThroughOneSpaceGroup() throws Exception {
    givenProjectWithManagers("manager:/spaces/alpha", "member:/spaces/alpha");

    // Both entries name the same group, /spaces/alpha, so one space qualifies; its id "12" comes
    // back converted to Long 12.
    assertEquals(Long.valueOf(12), resolver.spaceOf(String.valueOf(PROJECT_ID)));
  }

  @Test
  public void noSpaceWhenManagersAreNotOfOneSpaceGroup() throws Exception {
    // Refused cases in order: two different space groups, a group plus a plain user, a group
    // outside /spaces, only a user, and no manager at all. The final verify proves each is
    // rejected before any space lookup.
    givenProjectWithManagers("manager:/spaces/alpha", "manager:/spaces/beta");
    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));

    givenProjectWithManagers("manager:/spaces/alpha", "john");
    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));

    givenProjectWithManagers("manager:/platform/administrators");
    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));

    givenProjectWithManagers("john");
    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));

    givenProjectWithManagers();
    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));

    verify(spaceService, never()).getSpaceByGroupId(anyString());
  }

  @Test
  public void noSpaceWhenTheSpaceIsGone() throws Exception {
    // The group is well formed, but SpaceService finds no space for it.
    givenProjectWithManagers("manager:/spaces/gone");

    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));
  }

  @Test
  public void noSpaceForMissingProject() throws Exception {
    // A missing project must answer null, not propagate EntityNotFoundException.
    when(projectService.getProject(PROJECT_ID)).thenThrow(new EntityNotFoundException(PROJECT_ID, ProjectDto.class));

    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));
  }

  @Test
  public void noSpaceWhenProjectServiceReturnsNothing() {
    // No stub here, so the mock's getProject returns null and the resolver must cope with a null
    // project.
    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));
  }

  @Test
  public void noSpaceForNonNumericId() throws Exception {
    // "-3" parses as a number but is still refused; the verify shows no id in this list reaches
    // the project service.
    assertNull(resolver.spaceOf("abc"));
    assertNull(resolver.spaceOf("-3"));
    assertNull(resolver.spaceOf(""));
    assertNull(resolver.spaceOf(null));

    verify(projectService, never()).getProject(anyLong());
  }

  @Test
  public void noSpaceWhenTheProjectLookupFails() throws Exception {
    when(projectService.getProject(PROJECT_ID)).thenThrow(new IllegalStateException("boom"));

    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));
  }

  @Test
  public void noSpaceWhenTheSpaceLookupFails() throws Exception {
    givenProjectWithManagers("manager:/spaces/alpha");
    // This stub overrides the lenient one from setUp, so the alpha lookup throws instead.
    when(spaceService.getSpaceByGroupId("/spaces/alpha")).thenThrow(new IllegalStateException("boom"));

    assertNull(resolver.spaceOf(String.valueOf(PROJECT_ID)));
  }

  /**
   * Each call restubs getProject, so within one test the latest call wins, which the multi-case
   * test relies on.
   */
  private void givenProjectWithManagers(String... managers) throws EntityNotFoundException {
    // A mutable manager set, also when no manager is given.
    Set<String> set = new LinkedHashSet<>(Set.of());
    for (String manager : managers) {
      set.add(manager);
    }
    ProjectDto project = new ProjectDto();
    project.setId(PROJECT_ID);
    project.setManager(set);
    when(projectService.getProject(PROJECT_ID)).thenReturn(project);
  }

  /**
   * Only getId is stubbed, and it returns the id as text that the resolver is expected to turn
   * into a Long.
   */
  private static Space space(String id) {
    Space space = mock(Space.class);
    when(space.getId()).thenReturn(id);
    return space;
  }

}
