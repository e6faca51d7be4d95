/*
 * Tests how TaskServiceImpl turns a TaskChangeFilter into query conditions and turns change log
 * entries into per-field changes. The query tests call addChangeFilter or getAssignedTasksQuery
 * and then walk the resulting condition tree with the helpers at the bottom. The change tests feed
 * entries built by log or logOf, listed newest first, and compare each TaskFieldChange as a
 * "field:old>new@time" string. A mocked TaskStorage is the only collaborator the service gets, and
 * the batch test checks which storage reads happen and how many times.
 */
package org.welvelix.task.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyCollection;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.welvelix.task.dao.TaskQuery;
import org.welvelix.task.dao.condition.AggregateCondition;
import org.welvelix.task.dao.condition.Condition;
import org.welvelix.task.dao.condition.LoggedSince;
import org.welvelix.task.dao.condition.SingleCondition;
import org.welvelix.task.domain.Task;
import org.welvelix.task.dto.ChangeLogEntry;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.model.TaskChangeFilter;
import org.welvelix.task.model.TaskChanges;
import org.welvelix.task.model.TaskFieldChange;
import org.welvelix.task.storage.TaskStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;

/**
 * Mockito's JUnit runner reports a stub that a test never uses as a failure, so each when(...)
 * below also asserts that the service makes that call.
 */
@RunWith(MockitoJUnitRunner.class)
public class TaskServiceChangesTest {

  /**
   * Every entry built by log is authored by this user, and it is also the user whose tasks the
   * assigned-tasks query selects.
   */
  private static final String USER = "root";

  private static final String OTHER_USER = "john";

  private static final long TASK_ID = 12;

  /**
   * This is midnight UTC. Entry 2 in the long history test is stamped exactly at this instant and
   * is still reported, so the lower bound is inclusive.
   */
  private static final Date SINCE = Date.from(Instant.parse("2026-10-01T00:00:00Z"));

  /**
   * The runner creates this mock before setUp runs, so the service is built with a live mock and
   * not with null.
   */
  @Mock
  private TaskStorage taskStorage;

  private TaskServiceImpl taskService;

  @Before
  public void setUp() {
    // Storage is the only collaborator given. The other two are null, so the paths tested here
    // must run without them.
    taskService = new TaskServiceImpl(taskStorage, null, null);
  }

  @Test
  public void changedSinceSelectsTheTasksWithAChangeSinceTheDate() {
    TaskQuery query = new TaskQuery();
    query.setProjectIds(List.of(45L));
    taskService.addChangeFilter(query, new TaskChangeFilter(SINCE, null, null, null, false));

    assertChangedSince(query, SINCE);
    // The project ids set before the filter was applied survive as an "in" condition on
    // status.project.id, so the filter merges with the query instead of replacing its condition.
    assertTrue(conjunction(query).stream().anyMatch(c -> isSingle(c, "in", "status.project.id", List.of(45L))));
    // With the last flag false, no "completed is false" condition is added.
    assertFalse(selectsCompleted(query, false));
  }

  @Test
  public void completedSinceSelectsTheTasksCompletedSinceThatDate() {
    TaskQuery completed = new TaskQuery();
    taskService.addChangeFilter(completed, new TaskChangeFilter(null, SINCE, null, null, true));

    TaskQuery hidden = new TaskQuery();
    taskService.addChangeFilter(hidden, new TaskChangeFilter(SINCE, null, null, null, true));

    // A completed-since date checks the log only for "mark_done" entries, unlike the five actions
    // used for changed-since.
    assertEquals(new LoggedSince(List.of("mark_done"), SINCE), findLoggedSince(completed));
    assertTrue(selectsCompleted(completed, true));
    assertFalse(selectsCompleted(completed, false));
    // With the flag true, a completed-since filter selects completed tasks only, while a
    // changed-since filter hides completed ones.
    assertTrue(selectsCompleted(hidden, false));
  }

  @Test
  public void assigneeAndStatusNarrowTheQuery() {
    TaskQuery filtered = new TaskQuery();
    // The assignee " john " is trimmed to "john". The status id is matched with "eq", while the
    // assignee is matched with "in" over a one-element list.
    taskService.addChangeFilter(filtered, new TaskChangeFilter(null, null, " john ", 8L, false));

    TaskQuery blank = new TaskQuery();
    // A blank assignee and no other criteria add nothing, so the query keeps a null condition
    // rather than an empty "and".
    taskService.addChangeFilter(blank, new TaskChangeFilter(null, null, " ", null, false));

    TaskQuery none = new TaskQuery();
    // A null filter is accepted and leaves the query unchanged.
    taskService.addChangeFilter(none, null);

    assertTrue(conjunction(filtered).stream().anyMatch(c -> isSingle(c, "in", "assignee", List.of("john"))));
    assertTrue(conjunction(filtered).stream().anyMatch(c -> isSingle(c, "eq", "status.id", 8L)));
    assertNull(blank.getCondition());
    assertNull(none.getCondition());
  }

  @Test
  public void theAssignedTasksQueryIsTheUsersTasksNarrowedByTheFilter() {
    TaskQuery query = taskService.getAssignedTasksQuery(USER, new TaskChangeFilter(SINCE, null, null, null, false));

    // This finds the top-level conjunct that groups the user's "assignee" match. It fails with
    // NoSuchElementException if there is none.
    AggregateCondition scope = conjunction(query).stream()
                                                 .filter(c -> c instanceof AggregateCondition aggregate &&
                                                     aggregate.getConditions()
                                                              .stream()
                                                              .anyMatch(m -> isSingle(m, "in", "assignee", List.of(USER))))
                                                 .map(AggregateCondition.class::cast)
                                                 .findFirst()
                                                 .orElseThrow();
    // The same group also holds a "coworker" match for the user, so the scope covers both roles
    // before the date filter narrows it.
    assertTrue(scope.getConditions().stream().anyMatch(m -> isSingle(m, "in", "coworker", List.of(USER))));
    assertChangedSince(query, SINCE);
    assertFalse(selectsCompleted(query, false));
  }

  @Test
  public void theChangesReadTheWholeLogAndTheChangeLogTheNewestHundred() throws Exception {
    TaskDto task = mock(TaskDto.class);
    when(task.getId()).thenReturn(TASK_ID);
    when(task.getCreatedTime()).thenReturn(Date.from(Instant.parse("2026-09-01T00:00:00Z")));

    List<ChangeLogEntry> logs = new ArrayList<>();
    // This builds 119 "edit_title" entries, ids 120 down to 2, newest first, all after SINCE. With
    // entry 1 below, the log holds 120 entries.
    for (int i = 120; i > 1; i--) {
      logs.add(log(i, "edit_title", "", Instant.parse("2026-10-02T00:00:00Z").plusSeconds(i).toString()));
    }
    logs.add(log(1, "edit_status", "Done", "2026-10-01T10:00:00Z"));

    when(taskStorage.getTaskLogs(TASK_ID, 0, -1)).thenReturn(logs);

    TaskChanges withLog = taskService.getTaskChanges(task, SINCE, true);
    TaskChanges withoutLog = taskService.getTaskChanges(task, SINCE, false);

    // Only the "edit_status" entry yields a field change; the title edits are in the log but
    // produce none.
    assertEquals(1, withLog.getChanges().size());
    assertEquals("Done", withLog.getChanges().get(0).getNewValue());
    // The change log keeps the newest 100 of the 120 entries, in input order, so it starts with id
    // 120.
    assertEquals(100, withLog.getChangeLog().size());
    assertEquals(120, withLog.getChangeLog().get(0).getId());
    assertNull(withoutLog.getChangeLog());

    verify(taskStorage, times(2)).getTaskLogs(TASK_ID, 0, -1);
  }

  @Test
  public void theChangesNeedADate() {
    TaskDto task = mock(TaskDto.class);

    IllegalArgumentException error =
                                   assertThrows(IllegalArgumentException.class,
                                                () -> taskService.getTaskChanges(task, null, false));

    assertEquals("task.changes.noDate", error.getMessage());
    verifyNoInteractions(taskStorage);
  }

  @Test
  public void theChangesTellTheOldAndNewValueOfEachChangeSinceTheDate() {
    TaskDto task = mock(TaskDto.class);
    when(task.isCompleted()).thenReturn(false);
    Date dueDate = Date.from(Instant.parse("2026-10-20T00:00:00Z"));
    when(task.getDueDate()).thenReturn(dueDate);
    when(task.getCreatedTime()).thenReturn(Date.from(Instant.parse("2026-09-20T08:00:00Z")));

    // Newest first
    List<ChangeLogEntry> logs = List.of(
                                        log(11, "mark_done", "", "2026-10-07T12:00:00Z"), // same day as edit_title
                                        log(10, "edit_title", "", "2026-10-07T11:00:00Z"),
                                        log(9, "edit_duedate", "", "2026-10-07T10:00:00Z"),
                                        log(8, "mark_done", "", "2026-10-06T12:00:00Z"), // previous day
                                        log(7, "edit_duedate", "", "2026-10-06T10:00:00Z"),
                                        log(6, "unassign", "mary", "2026-10-05T12:00:00Z"), // swap the same day
                                        log(5, "assign", "mary", "2026-10-05T10:00:00Z"),
                                        log(4, "edit_status", "Done", "2026-10-04T12:00:00Z"), // move the same day
                                        log(3, "edit_project", "Beta", "2026-10-04T10:00:00Z"), // move to project
                                        log(2, "edit_status", "InProgress", "2026-10-01T00:00:00Z"),
                                        log(1, "assign", "john", "2026-09-20T10:00:00Z"),
                                        log(0, "edit_status", "ToDo", "2026-09-20T09:00:00Z")
    );

    // This overload works on the given list without reading storage, and it returns changes oldest
    // first even though the input is newest first.
    List<TaskFieldChange> changes = taskService.getTaskChanges(task, logs, SINCE);

    // Entries 0 and 1, both before SINCE, only supply the old values for later status and assignee
    // changes. Entry 4's old status is null because entry 3 moved the task to another project. The
    // earlier due date change has no new date; only the latest one carries task.getDueDate().
    // "edit_title" yields nothing.
    assertEquals(List.of(
                         "status:ToDo>InProgress@2026-10-01T00:00:00Z",
                         "project:null>Beta@2026-10-04T10:00:00Z",
                         "status:null>Done@2026-10-04T12:00:00Z",
                         "assignee:john>mary@2026-10-05T10:00:00Z",
                         "assignee:mary>null@2026-10-05T12:00:00Z",
                         "due_date:null>null@2026-10-06T10:00:00Z",
                         "completed:false>true@2026-10-06T12:00:00Z",
                         "due_date:null>2026-10-20T00:00:00Z@2026-10-07T10:00:00Z",
                         // The latest completion change carries the current completion status
                         "completed:true>false@2026-10-07T12:00:00Z"
    ), changes.stream().map(TaskServiceChangesTest::render).toList());

    // The author of each change comes from its log entry.
    assertTrue(changes.stream().allMatch(c -> USER.equals(c.getAuthor())));
  }

  @Test
  public void theLatestCompletionEntryCarriesTheCurrentCompletion() {
    TaskDto task = mock(TaskDto.class);
    when(task.isCompleted()).thenReturn(true);

    // The latest entry ends up with the current completion status
    List<TaskFieldChange> changes = taskService.getTaskChanges(task, List.of(
                                                                             log(2, "mark_done", "", "2026-10-07T10:00:00Z"),
                                                                             log(1, "mark_done", "", "2026-10-06T10:00:00Z")
    ), SINCE);

    assertEquals(List.of("false", "true"), changes.stream().map(TaskFieldChange::getNewValue).toList());
  }

  @Test
  public void aTaskCreatedSinceTheDateHasNoAssigneeChange() {
    TaskDto task = mock(TaskDto.class);
    when(task.getCreatedTime()).thenReturn(Date.from(Instant.parse("2026-10-03T08:00:00Z")));

    List<TaskFieldChange> changes = taskService.getTaskChanges(task, List.of(
                                                                             log(4, "edit_status", "Done", "2026-10-06T10:00:00Z"),
                                                                             log(3, "assign", "mary", "2026-10-04T10:00:00Z"),
                                                                             log(2, "edit_status", "ToDo", "2026-10-03T08:00:01Z"),
                                                                             log(1, "assign", "john", "2026-10-03T08:00:00Z")
    ), SINCE);

    assertEquals(List.of("status:null>ToDo", "status:ToDo>Done"),
                 changes.stream().map(c -> c.getField() + ":" + c.getOldValue() + ">" + c.getNewValue()).toList());
  }

  @Test
  public void aFirstMoveTellsTheStatusTheTaskWasCreatedIn() {
    TaskDto task = mock(TaskDto.class);

    ChangeLogEntry move = log(2, "edit_status", "InProgress", "2026-10-06T10:00:00Z");

    List<TaskFieldChange> recorded = taskService.getTaskChanges(task,
                                                                List.of(move, log(1, "created", "ToDo", "2026-09-20T10:00:00Z")),
                                                                SINCE);
    List<TaskFieldChange> older = taskService.getTaskChanges(task,
                                                             List.of(move, log(1, "created", "", "2026-09-20T10:00:00Z")),
                                                             SINCE);
    List<TaskFieldChange> noCreation = taskService.getTaskChanges(task, List.of(move), SINCE);

    assertEquals("ToDo", recorded.get(0).getOldValue());
    assertEquals("InProgress", recorded.get(0).getNewValue());

    // The "created" entry itself yields no change.
    assertEquals(1, older.size());
    assertNull(older.get(0).getOldValue());

    assertNull(noCreation.get(0).getOldValue());
    assertEquals("InProgress", noCreation.get(0).getNewValue());
  }

  @Test
  public void thePageChangesAreRebuiltFromOneReadForAllTasks() throws Exception {
    TaskDto moved = mock(TaskDto.class);
    when(moved.getId()).thenReturn(TASK_ID);
    when(moved.getCreatedTime()).thenReturn(Date.from(Instant.parse("2026-09-01T00:00:00Z")));
    TaskDto still = mock(TaskDto.class);
    when(still.getId()).thenReturn(13L);

    // Entries built with logOf carry their task, which lets the batch attribute each entry to a
    // task id.
    ChangeLogEntry created = logOf(TASK_ID, 1, "created", "ToDo", "2026-09-01T00:00:00Z");
    ChangeLogEntry move = logOf(TASK_ID, 2, "edit_status", "InProgress", "2026-10-02T09:00:00Z");

    List<Long> taskIds = List.of(TASK_ID, 13L);
    when(taskStorage.getTaskLogsSince(eq(taskIds), eq(SINCE))).thenReturn(List.of(move));
    when(taskStorage.getLatestTaskLogsBefore(eq(taskIds), eq(SINCE), anyCollection())).thenReturn(List.of(created))
                                                                                     .thenReturn(List.of())
                                                                                     .thenReturn(List.of());

    Map<Long, List<TaskFieldChange>> changes = taskService.getTasksChanges(List.of(moved, still), SINCE);

    assertEquals(List.of("status:ToDo>InProgress@2026-10-02T09:00:00Z"),
                 changes.get(TASK_ID).stream().map(TaskServiceChangesTest::render).toList());
    // A task without entries maps to an empty list, not to a missing key.
    assertEquals(List.of(), changes.get(13L));

    verify(taskStorage).getTaskLogsSince(eq(taskIds), eq(SINCE));
    verify(taskStorage, times(3)).getLatestTaskLogsBefore(eq(taskIds), eq(SINCE), anyCollection());
    // The per-task full-log read is never used on the batch path.
    verify(taskStorage, never()).getTaskLogs(anyLong(), anyInt(), anyInt());
  }

  /**
   * This is like log, but it also attaches a Task with the given id.
   */
  private static ChangeLogEntry logOf(long taskId, long id, String actionName, String target, String date) {
    ChangeLogEntry entry = log(id, actionName, target, date);
    Task task = new Task();
    task.setId(taskId);
    entry.setTask(task);
    return entry;
  }

  /**
   * For due date changes the new date is shown as an ISO-8601 instant, because the expected
   * strings compare dates. A due date change without a date falls back to getNewValue, which gives
   * "null" in the long history test.
   */
  private static String render(TaskFieldChange change) {
    String newValue = "due_date".equals(change.getField()) && change.getNewDate() != null ?
                                                                                          change.getNewDate()
                                                                                                .toInstant()
                                                                                                .toString() :
                                                                                          change.getNewValue();
    // The time is getCreatedTime read as epoch milliseconds, so it prints back as the instant its
    // entry was given.
    return change.getField() + ":" + change.getOldValue() + ">" + newValue + "@"
        + Instant.ofEpochMilli(change.getCreatedTime());
  }

  /**
   * This parses the ISO-8601 date into epoch milliseconds, which getTaskChanges compares with
   * SINCE and the task's creation time.
   */
  private static ChangeLogEntry log(long id, String actionName, String target, String date) {
    ChangeLogEntry entry = new ChangeLogEntry();
    entry.setId(id);
    entry.setAuthor(USER);
    entry.setActionName(actionName);
    entry.setTarget(target);
    entry.setCreatedTime(Instant.parse(date).toEpochMilli());
    return entry;
  }

  /**
   * This finds the "or" group that holds a "logged_since" condition, then checks its exact shape
   * and member order. The first member is the five tracked actions; the second is an "and" of
   * assignment actions with a creation-time bound.
   */
  private static void assertChangedSince(TaskQuery query, Date since) {
    AggregateCondition changed = conjunction(query).stream()
                                                   .filter(c -> c instanceof AggregateCondition aggregate &&
                                                       "or".equals(aggregate.getType()) &&
                                                       aggregate.getConditions()
                                                                .stream()
                                                                .anyMatch(m -> m instanceof SingleCondition<?> single &&
                                                                    "logged_since".equals(single.getType())))
                                                   .map(AggregateCondition.class::cast)
                                                   .findFirst()
                                                   .orElseThrow();
    // Exactly two members are expected, so an extra disjunct added by the service would fail here.
    assertEquals(2, changed.getConditions().size());
    assertEquals(new LoggedSince(List.of("edit_status", "edit_project", "remove_project", "edit_duedate", "mark_done"), since),
                 ((SingleCondition) changed.getConditions().get(0)).getValue());

    // Assignment changes count only for tasks created before the date
    AggregateCondition assignments = (AggregateCondition) changed.getConditions().get(1);
    assertEquals("and", assignments.getType());
    assertEquals(new LoggedSince(List.of("assign", "unassign"), since),
                 ((SingleCondition) assignments.getConditions().get(0)).getValue());
    // The bound is strict ("lt"), so a task created exactly at the date counts as created since
    // then.
    assertTrue(isSingle(assignments.getConditions().get(1), "lt", "createdTime", since));
  }

  /**
   * This searches the whole tree, not only the top-level conjunction, and returns the first
   * "logged_since" value found in breadth-first order.
   */
  private static LoggedSince findLoggedSince(TaskQuery query) {
    return all(query).stream()
                     .filter(c -> c instanceof SingleCondition<?> single && "logged_since".equals(single.getType()))
                     .map(c -> (LoggedSince) ((SingleCondition) c).getValue())
                     .findFirst()
                     .orElseThrow();
  }

  private static boolean selectsCompleted(TaskQuery query, boolean completed) {
    // The value selects which condition type to look for: true matches "is_true" on completed,
    // false matches "is_false".
    String type = completed ? "is_true" : "is_false";
    return all(query).stream()
                     .anyMatch(c -> c instanceof SingleCondition<?> single &&
                         type.equals(single.getType()) && "completed".equals(single.getField()));
  }

  /**
   * This flattens the tree breadth first. The index loop re-reads size() on each pass, so children
   * appended during the walk are also visited. A for-each loop would throw
   * ConcurrentModificationException here.
   */
  private static List<Condition> all(TaskQuery query) {
    List<Condition> conditions = new ArrayList<>();
    if (query.getCondition() != null) {
      conditions.add(query.getCondition());
    }
    for (int i = 0; i < conditions.size(); i++) {
      if (conditions.get(i) instanceof AggregateCondition aggregate) {
        conditions.addAll(aggregate.getConditions());
      }
    }
    return conditions;
  }

  private static List<Condition> conjunction(TaskQuery query) {
    // A query with a null condition fails with NullPointerException at getType, and a lone single
    // condition fails the cast, so callers must expect an "and" root.
    AggregateCondition root = (AggregateCondition) query.getCondition();
    assertEquals("and", root.getType());
    return root.getConditions();
  }

  /**
   * Values are compared with equals, so List.of(45L) matches any list with the same elements, and
   * 8L matches only a Long, not an Integer.
   */
  private static boolean isSingle(Condition condition, String type, String field, Object value) {
    return condition instanceof SingleCondition<?> single &&
        type.equals(single.getType()) &&
        field.equals(single.getField()) &&
        value.equals(single.getValue());
  }

}
