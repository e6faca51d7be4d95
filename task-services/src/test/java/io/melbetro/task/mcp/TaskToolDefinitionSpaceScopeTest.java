/*
 * Checks the task and project tool definitions generated into the compiled classes directory, and
 * how McpToolSpaceScopeService enforces them. Most tests load the space-scoped definitions through
 * declaredTools, which re-parses the JSON file on each call and keys the tools by name. They then
 * compare each scope declaration, its allowed arguments, approval flag and role against the
 * constant sets, and match the arguments against the input schema. Two tests wire real resolvers
 * to mocked services through reflection and call enforce. An accepted call must return the
 * argument string unchanged, and every rejected one must throw SpaceScopeRefusedException.
 */
package io.melbetro.task.mcp;

import static io.melbetro.mcp.server.util.McpToolUtils.parseToolDefinitions;
import static java.util.stream.Collectors.toMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.melbetro.mcp.server.constant.Origin;
import io.melbetro.mcp.server.model.ActingIdentity;
import io.melbetro.mcp.server.model.SimpleToolDefinition;
import io.melbetro.mcp.server.model.SpaceScopeDeclaration;
import io.melbetro.mcp.server.model.SpaceScopeRefusedException;
import io.melbetro.mcp.server.plugin.SpaceScopeResolver;
import io.melbetro.mcp.server.service.McpToolSpaceScopeService;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.welvelix.social.core.space.model.Space;
import org.welvelix.social.core.space.spi.SpaceService;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.TaskService;
import org.junit.Test;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.test.util.ReflectionTestUtils;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * Holds no instance state, and every helper is static, so each test builds its own mocks and
 * service and nothing carries over between tests.
 */
public class TaskToolDefinitionSpaceScopeTest {

  /**
   * Read tools that take an existing task; assertObjectKind requires each one to resolve its scope
   * from task_id with the "task" resolver.
   */
  private static final Set<String> TASK_READS = Set.of("get_task_by_id", "list_task_comments_by_id");

  /**
   * Write tools on an existing task. Together with create_task_in_project, these are the names the
   * first test treats as writes, so they must require approval and must not count as read tools.
   */
  private static final Set<String> TASK_WRITES = Set.of("update_task_status",
                                                        "update_task_description",
                                                        "complete_task",
                                                        "add_task_comment",
                                                        "update_task_title",
                                                        "set_task_dates",
                                                        "set_task_priority",
                                                        "reopen_task",
                                                        "add_project_label_to_task",
                                                        "remove_project_label_from_task",
                                                        "assign_task",
                                                        "add_task_coworker");

  /**
   * The exact twenty names that carry a space scope in the definitions file; adding a scope to
   * another tool, or dropping one, fails declaredToolsAreTheExpectedOnes until this set changes.
   */
  private static final Set<String> DECLARED = Set.of("list_projects",
                                                     "get_project_by_id",
                                                     "list_tasks",
                                                     "list_project_statuses",
                                                     "list_project_labels",
                                                     "create_task_in_project",
                                                     "get_task_by_id",
                                                     "list_task_comments_by_id",
                                                     "update_task_status",
                                                     "update_task_description",
                                                     "complete_task",
                                                     "add_task_comment",
                                                     "update_task_title",
                                                     "set_task_dates",
                                                     "set_task_priority",
                                                     "reopen_task",
                                                     "add_project_label_to_task",
                                                     "remove_project_label_from_task",
                                                     "assign_task",
                                                     "add_task_coworker");

  /**
   * Shared by every test. Jackson's tools.jackson readTree throws no checked exception, so lambdas
   * and test methods can call it without try blocks.
   */
  private static final JsonMapper           MAPPER          = JsonMapper.builder().build();

  // The space role each space-scoped write tool declares; read tools declare none.
  private static final Map<String, String> SPACE_ROLES = Map.ofEntries(
                                                                       Map.entry("add_project_label_to_task", "member"),
                                                                       Map.entry("add_task_comment", "member"),
                                                                       Map.entry("add_task_coworker", "member"),
                                                                       Map.entry("assign_task", "member"),
                                                                       Map.entry("complete_task", "member"),
                                                                       Map.entry("create_task_in_project", "member"),
                                                                       Map.entry("remove_project_label_from_task", "member"),
                                                                       Map.entry("reopen_task", "member"),
                                                                       Map.entry("set_task_dates", "member"),
                                                                       Map.entry("set_task_priority", "member"),
                                                                       Map.entry("update_task_description", "member"),
                                                                       Map.entry("update_task_status", "member"),
                                                                       Map.entry("update_task_title", "member"));

  /**
   * Checks each scoped tool's classification against the name sets. The write flag comes from the
   * sets, not from the definition, so isReadTool must agree with this test's own list.
   */
  @Test
  public void declaredToolsAreTheExpectedOnes() {
    Map<String, SimpleToolDefinition> declared = declaredTools();

    assertEquals(DECLARED, declared.keySet());
    declared.forEach((name, tool) -> {
      boolean write = TASK_WRITES.contains(name) || "create_task_in_project".equals(name);
      SpaceScopeDeclaration scope = tool.getSpaceScope();
      assertNotNull(name, tool.getAnnotations());
      assertEquals(name, !write, McpToolSpaceScopeService.isReadTool(tool));
      // The scope must be well formed for the tool's kind, with the write flag from the line above
      // deciding which rules apply.
      assertTrue(name, scope.isWellFormedFor(write));
      // A null falseOnlyArgs list counts as empty, so the check passes whether the definition
      // omits the field or gives an empty array.
      assertEquals(name,
                   List.of(),
                   scope.getFalseOnlyArgs() == null ? List.of() : scope.getFalseOnlyArgs());
      // Only writes are checked for approval; read tools may require it or not.
      if (write) {
        assertTrue(name, tool.isRequireApproval());
      }
    });

    TASK_READS.forEach(name -> assertObjectKind(declared.get(name), "task_id", "task"));
    TASK_WRITES.forEach(name -> assertObjectKind(declared.get(name), "task_id", "task"));

    assertObjectKind(declared.get("get_project_by_id"), "project_id", "project");
    assertObjectKind(declared.get("list_project_statuses"), "project_id", "project");
    assertObjectKind(declared.get("list_project_labels"), "project_id", "project");

    // list_projects is the only declared tool left unchecked here, because it is space-kind rather
    // than object-kind and is covered by its own test.
    assertObjectKind(declared.get("list_tasks"), "project_id", "project");
    assertObjectKind(declared.get("create_task_in_project"), "project_id", "project");
  }

  /**
   * The allowed list is compared as an ordered List, so reordering the arguments in the definition
   * fails the test even if the same names remain.
   */
  @Test
  public void taskCreationStaysInsideTheProject() {
    SimpleToolDefinition tool = declaredTools().get("create_task_in_project");
    assertTrue(tool.isRequireApproval());

    List<String> allowed = allowed(tool);
    assertEquals(List.of("title",
                         "description",
                         "start_date",
                         "due_date",
                         "priority",
                         "status_id"),
                 allowed);
    // These two checks state the exclusion directly; a later edit to the expected list above could
    // otherwise reintroduce either name unnoticed.
    assertFalse(allowed.contains("assignee"));
    assertFalse(allowed.contains("coworkers"));

    // Every allowed argument must be a property of the input schema
    JsonNode properties = MAPPER.readTree(tool.getInputSchema()).path("properties");
    allowed.forEach(argument -> assertTrue(argument, properties.has(argument)));
    // project_id is the object argument, not one of the allowed arguments, but it must still exist
    // in the schema or callers could not pass it.
    assertTrue(properties.has("project_id"));
  }

  /**
   * list_projects is space-kind: its space comes from space_id, and isUseScopeWhenAbsent means the
   * run's own space is used when that argument is missing.
   */
  @Test
  public void projectListUsesTheScopeSpaceWhenAbsent() {
    SimpleToolDefinition tool = declaredTools().get("list_projects");

    SpaceScopeDeclaration scope = tool.getSpaceScope();
    assertTrue(scope.isSpaceKind());
    assertEquals("space_id", scope.getSpaceArg());
    assertTrue(scope.isUseScopeWhenAbsent());

    List<String> allowed = allowed(tool);
    assertEquals(List.of("offset", "limit", "name"), allowed);

    // The description must keep this sentence word for word, because contains matches it as an
    // exact substring.
    assertTrue(tool.getDescription()
                   .contains("In a run limited to a space, only the projects managed through that space"));

    JsonNode properties = MAPPER.readTree(tool.getInputSchema()).path("properties");
    assertTrue(properties.has("space_id"));
    allowed.forEach(argument -> assertTrue(argument, properties.has(argument)));
  }

  /**
   * These lookups allow no extra argument; allowed turns a null list into an empty one, so an
   * omitted or empty allowed list both pass.
   */
  @Test
  public void projectLookupTakesTheProjectOnly() {
    for (String name : List.of("get_project_by_id", "list_project_statuses", "list_project_labels")) {
      SimpleToolDefinition tool = declaredTools().get(name);
      assertEquals(name, List.of(), allowed(tool));
      assertTrue(name, MAPPER.readTree(tool.getInputSchema()).path("properties").has("project_id"));
    }
  }

  /**
   * Each write's allowed list is compared in order, and the object argument task_id never appears
   * in it.
   */
  @Test
  public void acceptedArgumentsAreTheExpectedSchemaProperties() {
    Map<String, SimpleToolDefinition> declared = declaredTools();
    assertEquals(List.of(), allowed(declared.get("get_task_by_id")));
    assertEquals(List.of(), allowed(declared.get("complete_task")));
    assertEquals(List.of("offset", "limit"), allowed(declared.get("list_task_comments_by_id")));
    assertEquals(List.of("status_id"), allowed(declared.get("update_task_status")));
    assertEquals(List.of("description"), allowed(declared.get("update_task_description")));
    assertEquals(List.of("text"), allowed(declared.get("add_task_comment")));
    assertEquals(List.of("title"), allowed(declared.get("update_task_title")));
    assertEquals(List.of("start_date", "due_date"), allowed(declared.get("set_task_dates")));
    assertEquals(List.of("priority"), allowed(declared.get("set_task_priority")));
    assertEquals(List.of(), allowed(declared.get("reopen_task")));
    assertEquals(List.of("label_id"), allowed(declared.get("add_project_label_to_task")));
    assertEquals(List.of("label_id"), allowed(declared.get("remove_project_label_from_task")));
    assertEquals(List.of("username"), allowed(declared.get("assign_task")));
    assertEquals(List.of("username"), allowed(declared.get("add_task_coworker")));

    // The declared arguments must match the real schemas
    TASK_READS.forEach(name -> assertTaskArgumentsAreProperties(declared.get(name)));
    TASK_WRITES.forEach(name -> assertTaskArgumentsAreProperties(declared.get(name)));
    // Restates for get_task_by_id that the status filter accepted elsewhere is absent.
    assertFalse(allowed(declared.get("get_task_by_id")).contains("status_id"));
  }

  /**
   * list_tasks is a read that carries eleven filters; as with the other lists, the order is part
   * of the check.
   */
  @Test
  public void taskListTakesAProjectAndItsFilters() {
    SimpleToolDefinition tool = declaredTools().get("list_tasks");

    assertTrue(McpToolSpaceScopeService.isReadTool(tool));
    assertEquals(List.of("hide_completed_tasks",
                         "include_change_log",
                         "overdue_only",
                         "offset",
                         "limit",
                         "title",
                         "changed_since",
                         "completed_since",
                         "assignee",
                         "status_id",
                         "include_description"),
                 allowed(tool));

    JsonNode properties = MAPPER.readTree(tool.getInputSchema()).path("properties");
    assertTrue(properties.has("project_id"));
    allowed(tool).forEach(argument -> assertTrue(argument, properties.has(argument)));

    assertTrue(tool.getDescription().contains("In a run limited to a space, project_id is required"));
  }

  /**
   * Wires a project resolver that reaches task spaces through the task resolver. The task resolver
   * gets only spaceService here, because list_tasks resolves through project_id.
   */
  @Test
  public void taskListIsEnforcedUnderASpaceScope() throws EntityNotFoundException {
    ProjectService projectService = mock(ProjectService.class);
    SpaceService spaceService = mock(SpaceService.class);

    TaskSpaceScopeResolver taskResolver = new TaskSpaceScopeResolver();
    ReflectionTestUtils.setField(taskResolver, "spaceService", spaceService);

    ProjectSpaceScopeResolver projectResolver = new ProjectSpaceScopeResolver();
    ReflectionTestUtils.setField(projectResolver, "projectService", projectService);
    ReflectionTestUtils.setField(projectResolver, "taskSpaceScopeResolver", taskResolver);

    // Spaces are found by group id; alpha reports id "12", the same value the acting identity
    // carries, and beta reports "13".
    Space alpha = mock(Space.class);
    when(alpha.getId()).thenReturn("12");
    Space beta = mock(Space.class);
    when(beta.getId()).thenReturn("13");
    when(spaceService.getSpaceByGroupId("/spaces/alpha")).thenReturn(alpha);
    when(spaceService.getSpaceByGroupId("/spaces/beta")).thenReturn(beta);

    // Manager entries name the managing group after the "manager:" prefix: project 7 is managed
    // from alpha and project 8 from beta.
    when(projectService.getProject(7L)).thenReturn(project(7, "manager:/spaces/alpha"));
    when(projectService.getProject(8L)).thenReturn(project(8, "manager:/spaces/beta"));
    // Project 9 does not exist, so resolving it throws, and enforce must turn that into a refusal.
    when(projectService.getProject(9L)).thenThrow(new EntityNotFoundException(9L, ProjectDto.class));

    @SuppressWarnings("unchecked")
    ObjectProvider<SpaceScopeResolver> provider = (ObjectProvider<SpaceScopeResolver>) mock(ObjectProvider.class);
    // thenAnswer builds a fresh Stream on each call. A Stream can be consumed only once, so a
    // single stream from thenReturn would already be spent on the second enforce call. The project
    // resolver comes first in the order.
    when(provider.orderedStream()).thenAnswer(invocation -> Stream.of(projectResolver, taskResolver));
    McpToolSpaceScopeService service = new McpToolSpaceScopeService(provider);

    // A MENTION origin is a direct run; this test uses it only with the read tool list_tasks.
    ActingIdentity read = ActingIdentity.agent("support-desk", "SUPPORT_DESK", Origin.MENTION, 12L);
    SimpleToolDefinition tool = declaredTools().get("list_tasks");

    // Enforce returns the argument JSON; equality with the input shows accepted arguments pass
    // through unchanged.
    String inSpace = "{\"project_id\":7," + "\"hide_completed_tasks\":true," + "\"overdue_only\":false,"
        + "\"include_change_log\":false,"
        + "\"offset\":0," + "\"limit\":20}";
    String byTitle = "{\"project_id\":7," + "\"title\":\"Live check 2\"}";
    // A project id given as a string resolves the same project
    String inSpaceAsString = "{\"project_id\":\"7\"}";

    // All three inputs name project 7, which is managed from alpha, and carry only allowed
    // filters, so each is accepted.
    assertEquals(inSpace, service.enforce("list_tasks", tool, inSpace, read));
    assertEquals(byTitle, service.enforce("list_tasks", tool, byTitle, read));
    assertEquals(inSpaceAsString, service.enforce("list_tasks", tool, inSpaceAsString, read));

    // A missing, unknown or out-of-space project is refused
    for (String outside : List.of("{\"project_id\":8}",
                                  "{\"project_id\":9}",
                                  "{\"project_id\":0}",
                                  "{\"project_id\":-7}",
                                  "{\"project_id\":\"07\"}",
                                  "{\"project_id\":null}",
                                  "{\"hide_completed_tasks\":true}",
                                  "{\"title\":\"Live check 2\"}",
                                  "{\"project_id\":8,\"title\":\"Live check 2\"}",
                                  "{}")) {
      assertThrows(outside, SpaceScopeRefusedException.class, () -> service.enforce("list_tasks", tool, outside, read));
    }

    // Undeclared or repeated arguments are refused
    for (String excluded : List.of("{\"project_id\":7,\"space_id\":13}",
                                   "{\"project_id\":7,\"query\":\"Live check 2\"}",
                                   "{\"project_id\":7,\"projectId\":8}",
                                   "{\"project_id\":7,\"project_id\":8}")) {
      assertThrows(excluded, SpaceScopeRefusedException.class, () -> service.enforce("list_tasks", tool, excluded, read));
    }
  }

  /**
   * Runs every listed write against tasks whose project is managed from alpha or beta, under a
   * proposal and a direct run with the same agent.
   */
  @Test
  public void taskWritesAreEnforcedUnderASpaceScope() throws EntityNotFoundException {
    TaskService taskService = mock(TaskService.class);
    SpaceService spaceService = mock(SpaceService.class);

    TaskSpaceScopeResolver taskResolver = new TaskSpaceScopeResolver();
    ReflectionTestUtils.setField(taskResolver, "taskService", taskService);
    ReflectionTestUtils.setField(taskResolver, "spaceService", spaceService);

    Space alpha = mock(Space.class);
    when(alpha.getId()).thenReturn("12");
    Space beta = mock(Space.class);
    when(beta.getId()).thenReturn("13");
    when(spaceService.getSpaceByGroupId("/spaces/alpha")).thenReturn(alpha);
    when(spaceService.getSpaceByGroupId("/spaces/beta")).thenReturn(beta);

    // Task 5 lies in project 7 (alpha) and task 6 in project 8 (beta). Task 4 has no status, so no
    // project can be reached from it, and task 9 throws not found.
    when(taskService.getTask(5L)).thenReturn(task(5, project(7, "manager:/spaces/alpha")));
    when(taskService.getTask(6L)).thenReturn(task(6, project(8, "manager:/spaces/beta")));
    when(taskService.getTask(4L)).thenReturn(task(4, null));
    when(taskService.getTask(9L)).thenThrow(new EntityNotFoundException(9L, TaskDto.class));

    @SuppressWarnings("unchecked")
    ObjectProvider<SpaceScopeResolver> provider = (ObjectProvider<SpaceScopeResolver>) mock(ObjectProvider.class);
    when(provider.orderedStream()).thenAnswer(invocation -> Stream.of(taskResolver));
    McpToolSpaceScopeService service = new McpToolSpaceScopeService(provider);

    // Both identities carry space 12 and differ only in origin, so the run check below shows that
    // origin alone decides the result.
    ActingIdentity proposal = ActingIdentity.agent("support-desk", "SUPPORT_DESK", Origin.PROPOSAL, 12L);
    ActingIdentity run = ActingIdentity.agent("support-desk", "SUPPORT_DESK", Origin.MENTION, 12L);

    Map<String, SimpleToolDefinition> declared = declaredTools();

    // Each write's own accepted arguments, appended after the task id
    Map<String, String> arguments = Map.ofEntries(Map.entry("add_task_comment", ",\"text\":\"reminder\""),
                                                  Map.entry("update_task_title", ",\"title\":\"Renewals\""),
                                                  Map.entry("set_task_dates",
                                                            ",\"start_date\":\"2026-10-20\",\"due_date\":\"2026-10-23\""),
                                                  Map.entry("set_task_priority", ",\"priority\":\"HIGH\""),
                                                  Map.entry("reopen_task", ""),
                                                  Map.entry("add_project_label_to_task", ",\"label_id\":99"),
                                                  Map.entry("remove_project_label_from_task", ",\"label_id\":99"),
                                                  Map.entry("assign_task", ",\"username\":\"john\""),
                                                  Map.entry("add_task_coworker", ",\"username\":\"john\""));
    // Each value in the map begins with a comma, or is empty for reopen_task, so it can follow the
    // task id directly inside one JSON object.
    arguments.forEach((name, rest) -> {
      SimpleToolDefinition tool = declared.get(name);
      // The stray argument is always one the tool does not accept. assign_task's rest contains
      // "username", so it gets "assignee":"mary", while set_task_priority gets "username":"mary".
      String unaccepted = rest.contains("username") ? "\"assignee\":\"mary\"" : "\"username\":\"mary\"";
      String inSpace = "{\"task_id\":5" + rest + "}";

      // Accepted on a proposal, refused on a direct run
      assertEquals(name, inSpace, service.enforce(name, tool, inSpace, proposal));
      // The same in-space arguments that a proposal passes are refused on a MENTION run, so these
      // writes are accepted only through a proposal.
      assertThrows(name, SpaceScopeRefusedException.class, () -> service.enforce(name, tool, inSpace, run));

      // Everything that is not a task inside the run's space, or carries an undeclared argument, is refused
      for (String outside : List.of("{\"task_id\":6" + rest + "}",
                                    "{\"task_id\":4" + rest + "}",
                                    "{\"task_id\":9" + rest + "}",
                                    "{\"task_id\":0" + rest + "}",
                                    "{\"task_id\":5" + rest + "," + unaccepted + "}",
                                    "{\"task_id\":5" + rest + ",\"project_id\":7}")) {
        assertThrows(name + " " + outside,
                     SpaceScopeRefusedException.class,
                     () -> service.enforce(name, tool, outside, proposal));
      }
    });
  }

  /**
   * With a null project the status stays unset, giving a task from which no project can be
   * reached.
   */
  private static TaskDto task(long id, ProjectDto project) {
    TaskDto task = new TaskDto();
    task.setId(id);
    if (project != null) {
      StatusDto status = new StatusDto();
      status.setProject(project);
      task.setStatus(status);
    }
    return task;
  }

  /**
   * Set.of throws on duplicate or null manager strings; with no managers at all, the project has
   * an empty manager set.
   */
  private static ProjectDto project(long id, String... managers) {
    ProjectDto project = new ProjectDto();
    project.setId(id);
    project.setManager(Set.of(managers));
    return project;
  }

  /**
   * task_id must be in the schema but is never among the allowed arguments, which cover only the
   * extra inputs.
   */
  private static void assertTaskArgumentsAreProperties(SimpleToolDefinition tool) {
    JsonNode properties = MAPPER.readTree(tool.getInputSchema()).path("properties");
    allowed(tool).forEach(argument -> assertTrue(tool.getName() + " takes " + argument, properties.has(argument)));
    assertTrue(tool.getName(), properties.has("task_id"));
  }

  /**
   * Checks the argument that identifies the object and the resolver name that maps it to a space.
   */
  private static void assertObjectKind(SimpleToolDefinition tool, String argument, String resolver) {
    SpaceScopeDeclaration scope = tool.getSpaceScope();
    assertTrue(tool.getName(), scope.isObjectKind());
    assertEquals(tool.getName(), argument, scope.getObjectArg());
    assertEquals(tool.getName(), resolver, scope.getResolver());
  }

  /**
   * Turns a null allowed list into an empty one, so callers can compare against List.of() without
   * null checks.
   */
  private static List<String> allowed(SimpleToolDefinition tool) {
    List<String> allowed = tool.getSpaceScope().getAllowedArgs();
    return allowed == null ? List.of() : allowed;
  }

  // Reads the space-scoped tools from the generated definitions in the compiled classes directory
  private static Map<String, SimpleToolDefinition> declaredTools() {
    // The code source location of TaskMcpTool is taken as the classes directory. Going through
    // toURI and File handles escaped characters in the path. Any failure, including a duplicate
    // tool name in toMap, is rethrown as IllegalStateException with this message.
    try {
      URL classes = TaskMcpTool.class.getProtectionDomain().getCodeSource().getLocation();
      URL url = new File(new File(classes.toURI()), "ai-tool-definitions.json").toURI().toURL();
      return parseToolDefinitions(url).stream()
                                      .filter(tool -> tool.getSpaceScope() != null)
                                      .collect(toMap(SimpleToolDefinition::getName, tool -> tool));
    } catch (Exception e) {
      throw new IllegalStateException("The task tool definitions couldn't be read", e);
    }
  }

  /**
   * Reads the raw JSON rather than parseToolDefinitions, so it checks the space_role field as
   * written in the file. Whether a tool counts as a write comes from readOnlyHint, not from the
   * name sets.
   */
  @Test
  public void spaceScopedWritesDeclareTheAskersSpaceRole() throws Exception {
    Map<String, String> roles = new HashMap<>();

    URL classes = TaskMcpTool.class.getProtectionDomain().getCodeSource().getLocation();
    JsonNode definitions = MAPPER.readTree(new File(new File(classes.toURI()), "ai-tool-definitions.json"));
    for (JsonNode tool : definitions.path("tools")) {
      String name = tool.path("name").asString();
      JsonNode scope = tool.path("space_scope");
      // Tools without a space_scope object are skipped, matching the null-scope filter in
      // declaredTools.
      if (!scope.isObject()) {
        continue;
      }
      // Read tools declare no space role, write tools must declare one
      if (tool.path("annotations").path("readOnlyHint").asBoolean(false)) {
        assertFalse(name, scope.has("space_role"));
      } else {
        assertTrue(name, scope.has("space_role"));
        roles.put(name, scope.path("space_role").asString());
      }
    }

    // An exact map comparison: a write with an undeclared role, a different role, or a missing
    // entry in SPACE_ROLES fails here, and so does an entry for a tool that no longer declares
    // one.
    assertEquals(SPACE_ROLES, roles);
  }
}
