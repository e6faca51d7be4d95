/*
 * Tests the search_tasks path of TaskMcpTool with every collaborator mocked. The tool is an
 * anonymous subclass that fixes the current identity, user name and locale, so no real session is
 * needed. Each test stubs TaskService.searchTasks, calls tool.searchTasks, and checks one of three
 * things: the arguments forwarded with their defaults, the limit and hasMore copied from
 * TaskTextSearchResult, or the service's exceptions rethrown with the tool's messages. The
 * remaining test checks how each hit is projected, with project, status and labels taken from the
 * task's status.
 */
package io.melbetro.task.mcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import io.melbetro.portal.permlink.service.PermanentLinkService;
import io.melbetro.social.translation.service.TranslationService;
import io.melbetro.task.mcp.model.TaskSearchCollectionModel;
import io.melbetro.task.mcp.model.TaskSearchResultModel;

import java.util.Collections;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.portal.config.UserACL;
import org.welvelix.portal.config.UserPortalConfigService;
import org.welvelix.services.resources.ResourceBundleService;
import org.welvelix.services.security.Identity;
import org.welvelix.social.core.manager.IdentityManager;
import org.welvelix.social.core.profileproperty.ProfilePropertyService;
import org.welvelix.social.core.space.spi.SpaceService;
import org.welvelix.social.metadata.favorite.FavoriteService;
import org.welvelix.task.dto.LabelDto;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.model.TaskTextSearchResult;
import org.welvelix.task.service.CommentService;
import org.welvelix.task.service.LabelService;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.service.TaskService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;

/**
 * {@code search_tasks} passes the caller's arguments and identity to the task
 * search, projects each hit it returns, and answers the service's refusals
 * with the tool's own messages.
 */
@RunWith(MockitoJUnitRunner.class)
public class TaskMcpToolSearchTest {

  /**
   * Also the user name expected in the not-accessible message.
   */
  private static final String USER = "root";

  /**
   * This value appears verbatim in the not-found message checked later.
   */
  private static final long PROJECT_ID = 8319;

  @Mock
  private ProjectService projectService;

  @Mock
  private StatusService statusService;

  @Mock
  private TaskService taskService;

  @Mock
  private CommentService commentService;

  @Mock
  private LabelService labelService;

  @Mock
  private SpaceService spaceService;

  @Mock
  private TranslationService translationService;

  @Mock
  private ResourceBundleService resourceBundleService;

  @Mock
  private IdentityManager identityManager;

  @Mock
  private ProfilePropertyService profilePropertyService;

  @Mock
  private UserACL userAcl;

  @Mock
  private UserPortalConfigService portalConfigService;

  @Mock
  private PermanentLinkService permanentLinkService;

  @Mock
  private FavoriteService favoriteService;

  @Mock
  private TaskSpaceScopeResolver spaceScopeResolver;

  @Mock
  private Identity currentIdentity;

  /**
   * Mocked with only its id and name stubbed, which are what a hit copies.
   */
  @Mock
  private ProjectDto project;

  private TaskMcpTool tool;

  @Before
  public void setUp() throws Exception {
    lenient().when(currentIdentity.getUserId()).thenReturn(USER);
    // An empty bundle is returned for any name and locale, so no translated text is supplied and
    // the expected strings come straight from the stubs.
    ResourceBundle emptyBundle = new ListResourceBundle() {
      @Override
      protected Object[][] getContents() {
        return new Object[][] {};
      }
    };
    lenient().when(resourceBundleService.getResourceBundle(anyString(), any(Locale.class))).thenReturn(emptyBundle);
    // Every task gets the same link, and the hit test only checks the suffix, so any prefix the
    // tool adds is accepted.
    lenient().when(permanentLinkService.getLink(any())).thenReturn("/task-link");

    lenient().when(project.getId()).thenReturn(PROJECT_ID);
    lenient().when(project.getName()).thenReturn("Communication follow-up");
    // By default no task has labels; the hit test overrides this for one task with a more specific
    // stub.
    lenient().when(labelService.findLabelsByTask(any(), anyLong(), eq(currentIdentity), eq(0), anyInt()))
            .thenReturn(Collections.emptyList());

    // The overrides make every call see currentIdentity, USER and English, which the verifies and
    // messages below depend on.
    tool = new TaskMcpTool(projectService,
                           statusService,
                           taskService,
                           commentService,
                           labelService,
                           spaceService,
                           translationService,
                           resourceBundleService,
                           identityManager,
                           profilePropertyService,
                           userAcl,
                           portalConfigService,
                           permanentLinkService,
                           favoriteService,
                           spaceScopeResolver) {
      @Override
      public Identity getCurrentUserAclIdentity() {
        return currentIdentity;
      }

      @Override
      public String getCurrentUserName() {
        return USER;
      }

      @Override
      public Locale getCurrentUserLocale() {
        return Locale.ENGLISH;
      }
    };
  }

  @Test
  public void theArgumentsReachTheServiceAndItsLimitAndHasMoreComeBack() throws Exception {
    // The second and third constructor arguments, 7 and true, are what should come back as
    // usedLimit and hasMore.
    when(taskService.searchTasks(any(), any(), anyBoolean(), anyInt(), any()))
                                                                              .thenReturn(new TaskTextSearchResult(List.of(), 7, true));

    // Padded, accented text with a null include-completed flag and a null limit, to show the
    // defaults and the unchanged text.
    TaskSearchCollectionModel result = tool.searchTasks(" Grând Dàx ", PROJECT_ID, null, null);

    // The text is passed as given, completed tasks are excluded and the limit
    // defaults to 10 when not set.
    verify(taskService).searchTasks(" Grând Dàx ", PROJECT_ID, false, 10, currentIdentity);
    assertEquals(7, result.getUsedLimit());
    assertTrue(result.isHasMore());

    // Explicit values pass through unchanged: true with 3, then false with 4.
    tool.searchTasks("Grand Dax", null, true, 3);
    verify(taskService).searchTasks("Grand Dax", null, true, 3, currentIdentity);

    tool.searchTasks("Grand Dax", null, false, 4);
    verify(taskService).searchTasks("Grand Dax", null, false, 4, currentIdentity);
  }

  @Test
  public void aTextWithoutAWordIsRefusedWithTheToolsMessage() throws Exception {
    // The service signals a text without a word by the message key "task.search.noWord", which the
    // tool turns into its own sentence.
    when(taskService.searchTasks(eq("2026"), any(), anyBoolean(), anyInt(), any()))
                                                                                   .thenThrow(new IllegalArgumentException("task.search.noWord"));

    IllegalArgumentException refusal =
                                     assertThrows(IllegalArgumentException.class,
                                                  () -> tool.searchTasks("2026", null, null, null));

    // The service's no-word refusal is reworded by the tool.
    assertEquals("A text with a word to search is mandatory: numbers are not searched, a task id goes to get_task_by_id",
                 refusal.getMessage());

    // Any other refusal keeps the service's message.
    when(taskService.searchTasks(eq("other"), any(), anyBoolean(), anyInt(), any()))
                                                                                     .thenThrow(new IllegalArgumentException("other"));
    // A message other than that key reaches the caller unchanged.
    assertEquals("other",
                 assertThrows(IllegalArgumentException.class, () -> tool.searchTasks("other", null, null, null)).getMessage());
  }

  @Test
  public void aProjectRefusalHasTheToolsMessages() throws Exception {
    // The not-found exception keeps its type, but its message is replaced with one naming the
    // project id, 8319.
    when(taskService.searchTasks(any(), eq(PROJECT_ID), anyBoolean(), anyInt(), any()))
                                                                                        .thenThrow(new ObjectNotFoundException("x"));
    assertEquals("Task project with identifier '8319' is not found",
                 assertThrows(ObjectNotFoundException.class, () -> tool.searchTasks("Grand Dax", PROJECT_ID, null, null)).getMessage());

    // A different project id, 9, so that this stub does not clash with the one above; the access
    // message names both the id and the user "root".
    when(taskService.searchTasks(any(), eq(9L), anyBoolean(), anyInt(), any()))
                                                                                .thenThrow(new IllegalAccessException("x"));
    assertEquals("Task project with identifier '9' is not accessible for the user 'root'",
                 assertThrows(IllegalAccessException.class, () -> tool.searchTasks("Grand Dax", 9L, null, null)).getMessage());
  }

  @Test
  public void aHitCarriesItsProjectStatusAndLabels() throws Exception {
    // The card's status has a project, while the personal task leaves getStatus unstubbed, so it
    // returns null: a task with no status.
    TaskDto card = task(5, "Grand Dax", project);
    TaskDto personal = mock(TaskDto.class);
    lenient().when(personal.getId()).thenReturn(6L);
    lenient().when(personal.getTitle()).thenReturn("Grand Dax notes");
    // The personal task is completed, so the hit's completed flag must come from the task itself.
    lenient().when(personal.isCompleted()).thenReturn(true);

    LabelDto label = new LabelDto();
    label.setId(9L);
    label.setName("Customer");
    // Labels are only expected for the card, looked up under its project id with offset 0.
    when(labelService.findLabelsByTask(eq(card), eq(PROJECT_ID), eq(currentIdentity), eq(0), anyInt()))
                                                                                                       .thenReturn(List.of(label));

    // Limit 10 and no more results; the two tasks come back in this order, which the index lookups
    // below rely on.
    when(taskService.searchTasks(any(), any(), anyBoolean(), anyInt(), any()))
                                                                               .thenReturn(new TaskTextSearchResult(List.of(card, personal),
                                                                                                                    10,
                                                                                                                    false));

    // Including completed tasks lets the completed personal task appear in the results.
    List<TaskSearchResultModel> hits = tool.searchTasks("Grand Dax", PROJECT_ID, true, null).getTasks();

    TaskSearchResultModel hit = hits.get(0);
    assertEquals(5L, hit.getId());
    assertEquals("Grand Dax", hit.getTitle());
    assertTrue(hit.getLink().endsWith("/task-link"));
    assertFalse(hit.isCompleted());
    assertEquals(Long.valueOf(PROJECT_ID), hit.getProjectId());
    assertEquals("Communication follow-up", hit.getProjectName());
    // The status name comes from the mock, and its rank of 2 surfaces as columnPosition 2.
    assertEquals("In progress", hit.getStatus().getName());
    assertEquals(2, hit.getStatus().getColumnPosition());
    assertEquals(1, hit.getLabels().size());
    assertEquals("Customer", hit.getLabels().get(0).getName());

    // A task without a status has no project, status nor labels.
    TaskSearchResultModel personalHit = hits.get(1);
    assertEquals(6L, personalHit.getId());
    assertTrue(personalHit.isCompleted());
    // With no status, the project id, status and labels are all left null rather than empty.
    assertNull(personalHit.getProjectId());
    assertNull(personalHit.getStatus());
    assertNull(personalHit.getLabels());
  }

  /**
   * Builds a task mock whose status has id 30, name "In progress", rank 2 and the given project;
   * isCompleted is unstubbed, so Mockito answers false.
   */
  private TaskDto task(long id, String title, ProjectDto taskProject) {
    TaskDto task = mock(TaskDto.class);
    StatusDto status = mock(StatusDto.class);
    lenient().when(task.getId()).thenReturn(id);
    lenient().when(task.getTitle()).thenReturn(title);
    lenient().when(task.getStatus()).thenReturn(status);
    lenient().when(status.getId()).thenReturn(30L);
    lenient().when(status.getName()).thenReturn("In progress");
    lenient().when(status.getRank()).thenReturn(2);
    lenient().when(status.getProject()).thenReturn(taskProject);
    return task;
  }

}
