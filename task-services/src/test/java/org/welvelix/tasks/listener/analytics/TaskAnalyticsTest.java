/*
 * Checks which analytics operations three task actions produce. It captures standard output while
 * they run and reads every "operation=" value from it, so it relies on the statistic records being
 * printed there. The rename changes only the title, so the saved-task listener reports
 * taskTitleChanged.
 */
package org.welvelix.tasks.listener.analytics;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.task.AbstractTest;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.service.CommentService;
import org.welvelix.task.service.TaskService;

public class TaskAnalyticsTest extends AbstractTest {

  @After
  public void cleanData() {
    deleteAll();
  }

  @Test
  public void eachTaskActionIsRecordedUnderItsOperation() throws Exception {
    TaskService taskService = (TaskService) PortalContainer.getInstance().getComponentInstanceOfType(TaskService.class);
    CommentService commentService = (CommentService) PortalContainer.getInstance().getComponentInstanceOfType(CommentService.class);
    PrintStream out = System.out;
    ByteArrayOutputStream records = new ByteArrayOutputStream();
    // Autoflush makes each record reach the buffer as it is printed; the finally block restores
    // the stream even when an action fails.
    System.setOut(new PrintStream(records, true));
    try {
      TaskDto task = new TaskDto();
      task.setTitle("Plan");
      task.setCreatedBy("john");
      task = taskService.createTask(task);
      task.setTitle("Plan the release");
      taskService.updateTask(task);
      commentService.addComment(task, "john", "Done @mary", null);
    } finally {
      System.setOut(out);
    }
    Matcher operation = Pattern.compile("operation=(\\w+)").matcher(records.toString());
    // Exactly these three, in this order: any other printed operation fails the test.
    assertEquals(List.of("taskCreated", "taskTitleChanged", "taskCommented"), operation.results().map(r -> r.group(1)).toList());
  }
}
