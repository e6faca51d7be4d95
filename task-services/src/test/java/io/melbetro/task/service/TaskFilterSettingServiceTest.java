/*
 * Exercises TaskFilterSettingService with a real TaskFilterSettingStorage over a mocked
 * SettingService, so tests can check the exact context, scope, key and JSON a filter is written
 * under. saveSetting validates the project id, tab view, group-by and order-by, and checks that
 * the user may view the project, before anything is stored. getSetting also checks access first,
 * then reads the stored JSON back and blanks any field whose value is not accepted. Project
 * lookups go through ProjectService, the user's identity through UserACL, and the access decision
 * through the project's canView.
 */
package io.melbetro.task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import io.melbetro.task.model.TaskFilterSetting;
import io.melbetro.task.storage.TaskFilterSettingStorage;

import org.welvelix.commons.api.settings.SettingService;
import org.welvelix.commons.api.settings.SettingValue;
import org.welvelix.commons.api.settings.data.Context;
import org.welvelix.commons.api.settings.data.Scope;
import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.portal.config.UserACL;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.ProjectService;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class TaskFilterSettingServiceTest {

  private static final String USERNAME = "john";

  private static final long   PROJECT_ID = 5;

  @Mock
  private SettingService      settingService;

  @Mock
  private ProjectService      projectService;

  @Mock
  private UserACL             userAcl;

  @Mock
  private ProjectDto          project;

  @Mock
  private Identity            identity;

  private TaskFilterSettingService taskFilterSettingService;

  @Before
  public void setUp() {
    // Only the settings service is mocked, so verify calls on it see the scope and payload that
    // the storage layer actually builds.
    taskFilterSettingService = new TaskFilterSettingService(new TaskFilterSettingStorage(settingService),
                                                            projectService,
                                                            userAcl);
  }

  @Test
  public void saveSettingRefusesAnUnknownGroupBy() {
    // Project id 0 passes the access checks without any stubs here, so the unknown group-by value
    // is the only reason for the refusal.
    TaskFilterSetting setting = new TaskFilterSetting(0, "list", "' OR 1=1", "title");

    IllegalArgumentException exception =
                                       assertThrows(IllegalArgumentException.class,
                                                    () -> taskFilterSettingService.saveSetting(setting, USERNAME));
    assertEquals("task.filter.groupBy.invalid", exception.getMessage());

    // Each refusal test ends by checking that nothing reached the settings store.
    verify(settingService, never()).set(any(), any(), anyString(), any());
  }

  @Test
  public void saveSettingRefusesAnUnknownOrderBy() {
    // createdBy is not among the accepted order-by values, unlike title and priority, which other
    // tests store successfully.
    TaskFilterSetting setting = new TaskFilterSetting(0, "list", "dueDate", "createdBy");

    IllegalArgumentException exception =
                                       assertThrows(IllegalArgumentException.class,
                                                    () -> taskFilterSettingService.saveSetting(setting, USERNAME));
    assertEquals("task.filter.orderBy.invalid", exception.getMessage());

    verify(settingService, never()).set(any(), any(), anyString(), any());
  }

  @Test
  public void saveSettingRefusesAnUnknownTabView() {
    // The tab view must be one of the accepted names such as list or board, so a path-like value
    // is refused.
    TaskFilterSetting setting = new TaskFilterSetting(0, "../../other", "dueDate", "title");

    IllegalArgumentException exception =
                                       assertThrows(IllegalArgumentException.class,
                                                    () -> taskFilterSettingService.saveSetting(setting, USERNAME));
    assertEquals("task.filter.tabView.invalid", exception.getMessage());

    verify(settingService, never()).set(any(), any(), anyString(), any());
  }

  @Test
  public void saveSettingRefusesANegativeProjectId() {
    // Zero stands for no project, and a negative id is refused outright.
    TaskFilterSetting setting = new TaskFilterSetting(-2, "list", "dueDate", "title");

    IllegalArgumentException exception =
                                       assertThrows(IllegalArgumentException.class,
                                                    () -> taskFilterSettingService.saveSetting(setting, USERNAME));
    assertEquals("task.filter.projectId.invalid", exception.getMessage());

    verify(settingService, never()).set(any(), any(), anyString(), any());
  }

  @Test
  public void saveSettingRefusesAProjectTheUserCannotView() throws Exception { // NOSONAR
    TaskFilterSetting setting = new TaskFilterSetting(PROJECT_ID, "board", "dueDate", "title");
    when(projectService.getProject(PROJECT_ID)).thenReturn(project);
    when(userAcl.getUserIdentity(USERNAME)).thenReturn(identity);
    // The three stubs form the access chain: the project lookup, the user's identity, then the
    // project's view check.
    when(project.canView(identity)).thenReturn(false);

    assertThrows(IllegalAccessException.class,
                 () -> taskFilterSettingService.saveSetting(setting, USERNAME));

    verify(settingService, never()).set(any(), any(), anyString(), any());
  }

  @Test
  public void saveSettingRefusesAProjectThatDoesNotExist() throws Exception { // NOSONAR
    TaskFilterSetting setting = new TaskFilterSetting(PROJECT_ID, "board", "dueDate", "title");
    // The service turns the project layer's EntityNotFoundException into an
    // ObjectNotFoundException.
    when(projectService.getProject(PROJECT_ID)).thenThrow(new EntityNotFoundException(PROJECT_ID, ProjectDto.class));

    assertThrows(ObjectNotFoundException.class,
                 () -> taskFilterSettingService.saveSetting(setting, USERNAME));

    verify(settingService, never()).set(any(), any(), anyString(), any());
  }

  @Test
  public void saveSettingRefusesAProjectWhenTheUserHasNoAclIdentity() throws Exception { // NOSONAR
    TaskFilterSetting setting = new TaskFilterSetting(PROJECT_ID, "board", "dueDate", "title");
    when(projectService.getProject(PROJECT_ID)).thenReturn(project);
    // With no identity the service refuses at once, and the verify below confirms canView is never
    // asked.
    when(userAcl.getUserIdentity(USERNAME)).thenReturn(null);

    assertThrows(IllegalAccessException.class,
                 () -> taskFilterSettingService.saveSetting(setting, USERNAME));

    verify(project, never()).canView(any());
    verify(settingService, never()).set(any(), any(), anyString(), any());
  }

  @Test
  public void saveSettingAnswersTheProjectRefusalBeforeTheValueRefusal() throws Exception { // NOSONAR
    // The project is not viewable and the group-by is invalid. Because the access refusal is the
    // one thrown, access is checked before the values are validated.
    TaskFilterSetting setting = new TaskFilterSetting(PROJECT_ID, "board", "' OR 1=1", "title");
    when(projectService.getProject(PROJECT_ID)).thenReturn(project);
    when(userAcl.getUserIdentity(USERNAME)).thenReturn(identity);
    when(project.canView(identity)).thenReturn(false);

    assertThrows(IllegalAccessException.class,
                 () -> taskFilterSettingService.saveSetting(setting, USERNAME));

    verify(settingService, never()).set(any(), any(), anyString(), any());
  }

  @Test
  public void saveSettingStoresTheFilterOfAViewableProject() throws Exception { // NOSONAR
    TaskFilterSetting setting = new TaskFilterSetting(PROJECT_ID, "board", "dueDate", "title");
    when(projectService.getProject(PROJECT_ID)).thenReturn(project);
    when(userAcl.getUserIdentity(USERNAME)).thenReturn(identity);
    when(project.canView(identity)).thenReturn(true);

    TaskFilterSetting saved = taskFilterSettingService.saveSetting(setting, USERNAME);

    // saveSetting hands back a filter equal to the one it was given.
    assertEquals(setting, saved);

    ArgumentCaptor<SettingValue> value = ArgumentCaptor.forClass(SettingValue.class);
    // The scope id is task-<projectId>-<tabView>, here task-5-board, stored in the user's context
    // under the key filterTask.
    verify(settingService).set(eq(Context.USER.id(USERNAME)),
                               eq(Scope.APPLICATION.id("task-" + PROJECT_ID + "-board")),
                               eq("filterTask"),
                               value.capture());

    // The stored payload is a JSON string, and projectId is written as the string "5", not as a
    // number.
    JSONObject stored = new JSONObject(value.getValue().getValue().toString());
    assertEquals("dueDate", stored.getString("groupBy"));
    assertEquals("title", stored.getString("orderBy"));
    assertEquals("5", stored.getString("projectId"));
    assertEquals("board", stored.getString("tabView"));
  }

  @Test
  public void saveSettingStoresTheTasksFilterUnderTheNoProjectScope() throws Exception { // NOSONAR
    // With project id 0 the scope becomes task-None-list, and no project or identity stubs are
    // needed.
    TaskFilterSetting setting = new TaskFilterSetting(0, "list", "assignee", "priority");

    taskFilterSettingService.saveSetting(setting, USERNAME);

    verify(settingService).set(eq(Context.USER.id(USERNAME)),
                               eq(Scope.APPLICATION.id("task-None-list")),
                               eq("filterTask"),
                               any());
  }

  @Test
  public void getSettingReturnsTheStoredFilter() throws Exception {
    // doReturn skips the compile-time return type check that thenReturn would apply to the generic
    // SettingValue result.
    doReturn(storedValue("{\"groupBy\":\"assignee\",\"orderBy\":\"priority\"}")).when(settingService)
                                                                                 .get(Context.USER.id(USERNAME),
                                                                                      Scope.APPLICATION.id("task-None-list"),
                                                                                      "filterTask");

    TaskFilterSetting setting = taskFilterSettingService.getSetting(0, "list", USERNAME);

    assertEquals(new TaskFilterSetting(0, "list", "assignee", "priority"), setting);
  }

  @Test
  public void getSettingDropsAValueWrittenAroundTheEndpoint() throws Exception {
    // This JSON never went through saveSetting. getSetting checks the values again and turns each
    // refused one into an empty string, as the expected filter below shows.
    doReturn(storedValue("{\"groupBy\":\"' OR 1=1\",\"orderBy\":\"drop\"}")).when(settingService)
                                                                             .get(Context.USER.id(USERNAME),
                                                                                  Scope.APPLICATION.id("task-None-list"),
                                                                                  "filterTask");

    TaskFilterSetting setting = taskFilterSettingService.getSetting(0, "list", USERNAME);

    assertEquals(new TaskFilterSetting(0, "list", "", ""), setting);
  }

  @Test
  public void getSettingReturnsAnEmptyFilterWhenNothingIsStored() throws Exception { // NOSONAR
    // Nothing is stubbed, so the mocked store returns null. The service reads that as no stored
    // filter and answers with an empty group-by and order-by.
    TaskFilterSetting setting = taskFilterSettingService.getSetting(0, "list", USERNAME);

    assertEquals(new TaskFilterSetting(0, "list", "", ""), setting);
  }

  @Test
  public void getSettingAnswersTheProjectRefusalBeforeTheTabViewRefusal() throws Exception { // NOSONAR
    // The tab view is invalid and the project is not viewable. The access refusal comes first, and
    // the store is never read.
    when(projectService.getProject(PROJECT_ID)).thenReturn(project);
    when(userAcl.getUserIdentity(USERNAME)).thenReturn(identity);
    when(project.canView(identity)).thenReturn(false);

    assertThrows(IllegalAccessException.class,
                 () -> taskFilterSettingService.getSetting(PROJECT_ID, "../../other", USERNAME));

    verify(settingService, never()).get(any(), any(), anyString());
  }

  @Test
  public void getSettingRefusesAProjectTheUserCannotView() throws Exception { // NOSONAR
    when(projectService.getProject(PROJECT_ID)).thenReturn(project);
    when(userAcl.getUserIdentity(USERNAME)).thenReturn(identity);
    when(project.canView(identity)).thenReturn(false);

    // A valid tab view still gets the access refusal when the project is not viewable.
    assertThrows(IllegalAccessException.class,
                 () -> taskFilterSettingService.getSetting(PROJECT_ID, "list", USERNAME));

    verify(settingService, never()).get(any(), any(), anyString());
  }

  /**
   * Wraps a JSON string in the form the settings store returns to TaskFilterSettingStorage.
   */
  @SuppressWarnings("unchecked") // NOSONAR
  private SettingValue<String> storedValue(String json) {
    return SettingValue.<String> create(json);
  }

}
