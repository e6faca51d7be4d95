/*
 * Tests the service's text search of tasks with storage, project service, comment handler and
 * container lookup all mocked, so only the service's own work is checked. That work is folding the
 * text into words, refusing texts without letters and projects that are missing or hidden,
 * building the filter handed to the storage, and trimming, ordering and flagging what the storage
 * returns. setUp stubs a viewable project and a user with one space membership, so each test
 * overrides only what it needs. The static container mock is opened before the service is built
 * and closed in tearDown, because Mockito refuses a second static mock of the same class on one
 * thread while the first is open.
 */
package org.welvelix.task.service;

import static org.welvelix.task.util.TaskUtil.toSearchWords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.portal.config.UserACL;
import org.welvelix.services.listener.ListenerService;
import org.welvelix.services.security.Identity;
import org.welvelix.services.security.MembershipEntry;
import org.welvelix.task.dao.CommentHandler;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.model.TaskSearchFilter;
import org.welvelix.task.model.TaskTextSearchResult;
import org.welvelix.task.service.impl.TaskServiceImpl;
import org.welvelix.task.storage.TaskStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.junit.MockitoJUnitRunner;

/**
 * Unit tests of {@link TaskService#searchTasks(String, Long, boolean, int, Identity)}.
 * The search itself is the task storage's concern (it is given a {@link TaskSearchFilter}); the service
 * folds the user's words, restricts the search to projects the user can view, and shapes the outcome.
 */
@RunWith(MockitoJUnitRunner.class)
public class TaskServiceSearchTest {

  /**
   * User id answered by the identity mock; the filter must carry it both as its user id and as one
   * of its permission entries.
   */
  private static final String USER = "root";

  /**
   * Id of the project that setUp makes viewable and resolvable through the project service.
   */
  private static final long   PROJECT_ID   = 8319;

  /**
   * Id of a second project whose viewability and lookup are stubbed only by the tests that need
   * them.
   */
  private static final long   OTHER_PROJECT = 77;

  @Mock
  private TaskStorage taskStorage;

  @Mock
  private DAOHandler  daoHandler;

  @Mock
  private ListenerService  listenerService;

  @Mock
  private ProjectService   projectService;

  @Mock
  private CommentHandler   commentHandler;

  @Mock
  private Identity         identity;

  @Mock
  private ProjectDto       project;

  @Mock
  private ProjectDto       otherProject;

  /**
   * Static mock handle, opened per test in setUp and released in tearDown.
   */
  private MockedStatic<ExoContainerContext> containerContext;

  private TaskService taskService;

  @Before
  public void setUp() throws Exception {
    // Stubs are lenient because the strict runner would otherwise report unused stubbing in tests
    // that stop early, such as those refusing the text.
    lenient().when(identity.getUserId()).thenReturn(USER);
    // The single membership is expected to reach the filter as the permission entry
    // "member:/spaces/sales".
    lenient().when(identity.getMemberships()).thenReturn(List.of(new MembershipEntry("/spaces/sales", "member")));
    lenient().when(project.getId()).thenReturn(PROJECT_ID);
    lenient().when(project.canView(identity)).thenReturn(true);
    lenient().when(projectService.getProject(PROJECT_ID)).thenReturn(project);
    lenient().when(otherProject.getId()).thenReturn(OTHER_PROJECT);
    // mentions of a task are looked up through the comment handler
    lenient().when(daoHandler.getCommentHandler()).thenReturn(commentHandler);
    // No task has mentioned users, so building the result needs no further stubbing.
    lenient().when(commentHandler.findMentionedUsersOfTask(anyLong())).thenReturn(Set.of());

    // the project service is looked up through the container
    containerContext = mockStatic(ExoContainerContext.class);
    // Only the lookup of ProjectService is answered; any other static call on the container
    // returns the mock default.
    containerContext.when(() -> ExoContainerContext.getService(ProjectService.class)).thenReturn(projectService);

    // Built after the static mock is registered, since the service reaches the project service
    // through that lookup.
    taskService = new TaskServiceImpl(taskStorage, daoHandler, listenerService);
  }

  @After
  public void tearDown() {
    containerContext.close();
  }

  @Test
  public void theTextReachesTheIndexAsWordsOnly() {
    // Case is lowered, separators such as colon, backslash, angle brackets, equals, star and tilde
    // become spaces, and query operators like AND, OR and NOT survive only as plain lowercase
    // words; runs of spaces collapse and the ends are trimmed.
    assertEquals("grand dax x and y or not z", toSearchWords(" Grand:Dax \\ <x> AND y=OR NOT* z~ "));
    // Accents are dropped (É to e, é to e), parentheses and quotes vanish, and digits stay as a
    // word.
    assertEquals("etude cafe 2026", toSearchWords("Étude (café) \"2026\""));
    // A text made only of separators folds to an empty string, as does null on the next line.
    assertEquals("", toSearchWords(" :*\\ "));
    assertEquals("", toSearchWords(null));
  }

  @Test
  public void aTextWithoutAWordWithLettersIsRefused() {
    // "2026" folds to a word but contains no letter, so it is refused just like null and blank
    // texts.
    for (String text : new String[] { null, "  ", " :*? ", "2026" }) {
      IllegalArgumentException refusal = assertThrows(IllegalArgumentException.class,
                                                      () -> taskService.searchTasks(text, null, false, 10, identity));
      // The refusal carries a message key rather than a sentence.
      assertEquals("task.search.noWord", refusal.getMessage());
    }
    // nothing is queried when the text has no word
    verify(taskStorage, never()).findTasks(any(TaskSearchFilter.class));
  }

  @Test
  public void aProjectTheUserCannotViewIsRefusedBeforeAnySearch() throws Exception {
    // Overrides the lenient stub from setUp for this test only.
    when(project.canView(identity)).thenReturn(false);

    assertThrows(IllegalAccessException.class,
                 () -> taskService.searchTasks("Grand Dax", PROJECT_ID, false, 10, identity));

    verify(taskStorage, never()).findTasks(any(TaskSearchFilter.class));
  }

  @Test
  public void aMissingProjectIsNotFound() throws Exception {
    // both ways the project service may signal a missing project: an exception or null
    when(projectService.getProject(PROJECT_ID)).thenThrow(new EntityNotFoundException(PROJECT_ID, ProjectDto.class));
    assertThrows(ObjectNotFoundException.class,
                 () -> taskService.searchTasks("Grand Dax", PROJECT_ID, false, 10, identity));

    // Second way: null is returned; a different id is used so the throwing stub for PROJECT_ID
    // does not get in the way.
    when(projectService.getProject(OTHER_PROJECT)).thenReturn(null);
    assertThrows(ObjectNotFoundException.class,
                 () -> taskService.searchTasks("Grand Dax", OTHER_PROJECT, false, 10, identity));

    verify(taskStorage, never()).findTasks(any(TaskSearchFilter.class));
  }

  @Test
  public void theSearchIsTheTasksApplicationsWithTheTextFoldedAndTheProject() throws Exception {
    when(taskStorage.findTasks(any(TaskSearchFilter.class))).thenReturn(Collections.emptyList());

    // Surrounding spaces and accents are given so the captured term shows they are folded to
    // "grand dax".
    TaskTextSearchResult result = taskService.searchTasks("  Grând Dàx ", PROJECT_ID, false, 10, identity);

    ArgumentCaptor<TaskSearchFilter> filter = ArgumentCaptor.forClass(TaskSearchFilter.class);
    verify(taskStorage).findTasks(filter.capture());
    // the folded words, the user, the permissions and the project reach the storage
    assertEquals(USER, filter.getValue().getUserId());
    assertEquals("grand dax", filter.getValue().getTerm());
    assertTrue(filter.getValue().getPermissions().contains(USER));
    assertTrue(filter.getValue().getPermissions().contains("member:/spaces/sales"));
    assertEquals(List.of(PROJECT_ID), filter.getValue().getProjectIds());
    // the store is queried with a wider window, the result is then limited in memory
    assertEquals(0L, filter.getValue().getOffset());
    // The storage is asked for 100 rows although the caller wants 10; trimming to the caller's
    // limit happens afterwards in memory.
    assertEquals(100L, filter.getValue().getLimit());
    assertTrue(result.getTasks().isEmpty());
    assertEquals(10L, result.getLimit());
    assertFalse(result.isHasMore());
  }

  @Test
  public void withoutAProjectTheSearchNamesNone() throws Exception {
    when(taskStorage.findTasks(any(TaskSearchFilter.class))).thenReturn(Collections.emptyList());

    taskService.searchTasks("Grand Dax", null, false, 10, identity);

    ArgumentCaptor<TaskSearchFilter> filter = ArgumentCaptor.forClass(TaskSearchFilter.class);
    verify(taskStorage).findTasks(filter.capture());
    // Either a null or an empty project list is accepted as naming no project.
    assertTrue(filter.getValue().getProjectIds() == null || filter.getValue().getProjectIds().isEmpty());
    // With no project id given, the project service is never consulted.
    verify(projectService, never()).getProject(any());
  }

  @Test
  public void theOpenTasksComeFirstAndTheCompletedOnesOnlyOnRequest() throws Exception {
    // the store orders the matching tasks however they come, the service keeps the actionable ones first
    TaskDto completed = task(1, true, project), open = task(2, false, project), openToo = task(3, false, project);
    // The storage answers completed first, then two open tasks.
    when(taskStorage.findTasks(any(TaskSearchFilter.class))).thenReturn(List.of(completed, open, openToo));

    // Without completed tasks only 2 and 3 remain; with them, the open ones keep their storage
    // order and task 1 goes last.
    assertEquals(List.of(2L, 3L), ids(taskService.searchTasks("Grand Dax", PROJECT_ID, false, 10, identity)));
    assertEquals(List.of(2L, 3L, 1L), ids(taskService.searchTasks("Grand Dax", PROJECT_ID, true, 10, identity)));
  }

  @Test
  public void aHitTheUserCannotViewOrOfAnotherProjectIsNeverReturned() throws Exception {
    // canView is left unstubbed, so this mock answers false; its id equals PROJECT_ID, so the hit
    // matches the selected project yet stays hidden.
    ProjectDto hiddenProject = mock(ProjectDto.class);
    lenient().when(hiddenProject.getId()).thenReturn(PROJECT_ID);
    TaskDto hidden = task(1, false, hiddenProject);
    TaskDto elsewhere = task(2, false, otherProject);
    // The other project is viewable, so its hit is dropped only because a project was selected.
    lenient().when(otherProject.canView(identity)).thenReturn(true);
    TaskDto visible = task(3, false, project);
    when(taskStorage.findTasks(any(TaskSearchFilter.class))).thenReturn(List.of(hidden, elsewhere, visible));

    // the user is not a member of the administrators group
    UserACL userAcl = mock(UserACL.class);
    // Identity's only membership is /spaces/sales, so the user is outside this admin group.
    when(userAcl.getAdminGroups()).thenReturn("/platform/administrators");
    // The try block closes the static mock of the utility class before the test ends.
    try (MockedStatic<CommonsUtils> commonsUtils = mockStatic(CommonsUtils.class)) {
      commonsUtils.when(() -> CommonsUtils.getService(UserACL.class)).thenReturn(userAcl);
      // the project hit is hidden from the user, the other project's is not among those searched for
      assertEquals(List.of(3L), ids(taskService.searchTasks("Grand Dax", PROJECT_ID, true, 10, identity)));

      // without a selected project, only the projects the user can view are searched for
      assertEquals(List.of(2L, 3L), ids(taskService.searchTasks("Grand Dax", null, true, 10, identity)));
    }
  }

  @Test
  public void theLimitBoundsTheTasksAndHasMoreSaysWhenMoreMatched() throws Exception {
    List<TaskDto> hits = new ArrayList<>();
    // Three open hits with ids 1 to 3 in storage order.
    for (long id = 1; id <= 3; id++) hits.add(task(id, false, project));
    when(taskStorage.findTasks(any(TaskSearchFilter.class))).thenReturn(hits);

    // Limit 2 keeps ids 1 and 2, and the left-out id 3 sets hasMore.
    TaskTextSearchResult limited = taskService.searchTasks("Grand Dax", PROJECT_ID, false, 2, identity);
    assertEquals(List.of(1L, 2L), ids(limited));
    assertEquals(2L, limited.getLimit());
    // a third match was left out
    assertTrue(limited.isHasMore());

    TaskTextSearchResult whole = taskService.searchTasks("Grand Dax", PROJECT_ID, false, 3, identity);
    assertEquals(List.of(1L, 2L, 3L), ids(whole));
    assertFalse(whole.isHasMore());

    // the limit is kept within one and the maximum
    assertEquals(1L, taskService.searchTasks("Grand Dax", PROJECT_ID, false, 0, identity).getLimit());
    assertEquals(100L, taskService.searchTasks("Grand Dax", PROJECT_ID, false, 500, identity).getLimit());
  }

  @Test
  public void aFullWindowOfHitsSaysMoreMayMatch() throws Exception {
    // a store answer filling the whole window means more tasks may match
    List<TaskDto> hits = new ArrayList<>();
    // Ninety-nine completed hits plus one open hit make exactly 100, the full storage window.
    for (long id = 1; id <= 99; id++) hits.add(task(id, true, project));
    hits.add(task(100, false, project));
    when(taskStorage.findTasks(any(TaskSearchFilter.class))).thenReturn(hits);

    TaskTextSearchResult result = taskService.searchTasks("Grand Dax", PROJECT_ID, false, 10, identity);
    // the actionable task comes first though the store returned it last
    assertEquals(List.of(100L), ids(result));
    // hasMore is set because the storage filled its window, even though only one task is shown.
    assertTrue(result.isHasMore());

    // subList(1, 100) yields 99 hits (ids 2 to 100), short of the window, so hasMore turns false.
    when(taskStorage.findTasks(any(TaskSearchFilter.class))).thenReturn(hits.subList(1, 100));
    assertFalse(taskService.searchTasks("Grand Dax", PROJECT_ID, false, 10, identity).isHasMore());
  }

  /**
   * Builds a mocked task whose project is reached through its status, as the service looks it up.
   */
  private TaskDto task(long id, boolean completed, ProjectDto taskProject) {
    TaskDto task = mock(TaskDto.class);
    StatusDto status = mock(StatusDto.class);
    lenient().when(task.getId()).thenReturn(id);
    lenient().when(task.isCompleted()).thenReturn(completed);
    lenient().when(task.getStatus()).thenReturn(status);
    lenient().when(status.getProject()).thenReturn(taskProject);
    return task;
  }

  private static List<Long> ids(TaskTextSearchResult result) {
    // Reduces a result to its task ids in order, so tests can compare orderings.
    return result.getTasks().stream().map(TaskDto::getId).toList();
  }

}
