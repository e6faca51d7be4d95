/*
 * Tests how TaskSavedListener.computeTaskOperation names the analytics operation for a saved task.
 * Each check builds two equal tasks with task(), applies one change to the second, and compares
 * the result with a fixed operation name. When the old task is null, or no tracked field differs,
 * the operation configured through the "operation" init parameter is expected. The listener is
 * constructed while PortalContainer's statics are mocked.
 */
package org.welvelix.tasks.listener.analytics;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Set;
import java.util.function.Consumer;

import org.welvelix.container.PortalContainer;
import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ValueParam;
import org.welvelix.task.domain.Priority;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class TaskSavedListenerTest {

  @Test
  public void eachChangedFieldIsRecordedUnderItsOwnOperation() {
    // The configured "taskUpdated" is the fallback expected from the empty change at the end.
    TaskSavedListener listener = listener("taskUpdated");

    assertEquals("taskCompleted", operationOf(listener, it -> it.setCompleted(true)));
    assertEquals("taskDescriptionChanged", operationOf(listener, it -> it.setDescription("new")));
    assertEquals("taskTitleChanged", operationOf(listener, it -> it.setTitle("new")));
    assertEquals("taskDueDateChanged", operationOf(listener, it -> it.setDueDate(new Date(2))));
    assertEquals("taskPriorityChanged", operationOf(listener, it -> it.setPriority(Priority.HIGH)));
    assertEquals("taskRankChanged", operationOf(listener, it -> it.setRank(5)));
    assertEquals("taskAssigneeChanged", operationOf(listener, it -> it.setAssignee("mary")));
    assertEquals("taskCoworderChanged", operationOf(listener, it -> it.setCoworker(Set.of("mary"))));
    // Moving the task to another project must not be recorded as a status change.
    assertEquals("taskProjectChanged", operationOf(listener, it -> it.setStatus(status("To Do", 2))));
    // The project id stays 1 and only the name changes from "To Do" to "Done", so this is expected
    // to count as a status change, unlike the project move above.
    assertEquals("taskStatusChanged", operationOf(listener, it -> it.setStatus(status("Done", 1))));
    // Only the start date moves from 1 ms to 2 ms while the end date stays, and that alone is
    // expected to give "taskDatesChanged".
    assertEquals("taskDatesChanged", operationOf(listener, it -> it.setStartDate(new Date(2))));
    // When nothing relevant changed, the task update is still recorded.
    assertEquals("taskUpdated", operationOf(listener, it -> { }));
  }

  @Test
  public void aNewTaskIsRecordedUnderTheRegistrationsOperation() {
    TaskSavedListener listener = listener("taskCreated");

    // A null previous task means a creation, so the configured "taskCreated" is expected.
    assertEquals("taskCreated", listener.computeTaskOperation(null, task()));
  }

  /**
   * Both tasks come from separate task() calls, so any difference between them comes from the
   * change alone.
   */
  private static String operationOf(TaskSavedListener listener, Consumer<TaskDto> change) {
    TaskDto newTask = task();
    change.accept(newTask);
    return listener.computeTaskOperation(task(), newTask);
  }

  /**
   * Every compared field gets a fixed value, so two calls produce tasks that differ in no field;
   * the dates use 1 ms so that the changes can use 2 ms.
   */
  private static TaskDto task() {
    TaskDto task = new TaskDto();
    task.setTitle("title");
    task.setDescription("description");
    task.setDueDate(new Date(1));
    task.setStartDate(new Date(1));
    task.setEndDate(new Date(1));
    task.setPriority(Priority.NORMAL);
    task.setRank(1);
    task.setAssignee("john");
    task.setCoworker(Set.of("john"));
    task.setStatus(status("To Do", 1));
    return task;
  }

  /**
   * Each call creates new StatusDto and ProjectDto objects, so the expected "taskUpdated" for the
   * empty change means that equal names and ids must count as unchanged.
   */
  private static StatusDto status(String name, long projectId) {
    ProjectDto project = new ProjectDto();
    project.setId(projectId);
    StatusDto status = new StatusDto();
    status.setName(name);
    status.setProject(project);
    return status;
  }

  private static TaskSavedListener listener(String operation) {
    ValueParam operationParam = new ValueParam();
    operationParam.setName("operation");
    operationParam.setValue(operation);
    InitParams params = new InitParams();
    params.addParameter(operationParam);

    // try-with-resources closes the static mock once construction returns, so it does not stay
    // active for the comparisons or for other tests.
    try (MockedStatic<PortalContainer> portalContainer = Mockito.mockStatic(PortalContainer.class)) {
      return new TaskSavedListener(params);
    }
  }
}
