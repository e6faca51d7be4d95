/*
 * Checks the portlet page through render and action calls, and the list, board, filter panel and
 * user handlers through resource calls. Tests create tasks under "Release" and compare what
 * "john", who manages it, gets back with what "mary" or "jack", who have no right on it, get.
 */
package org.welvelix.task.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;
import org.welvelix.task.dto.LabelDto;
import org.welvelix.task.service.LabelService;
import org.welvelix.task.service.ProjectService;

/**
 * The page, the task list and board, the filter panel and the user's labels and hidden projects.
 */
public class TaskListPortletTest extends AbstractPortletTest {

  @Test
  public void thePageListsTheUsersProjectsAndATaskCreatedFromIt() throws Exception {
    // A task created by an action leads back to the index through render parameters.
    Answer created = call("action", "mary", "TaskManagement.createTask", "taskInput", "Call the printer");
    assertEquals("render?juzu.op=TaskManagement.index", created.location());

    // A render without an operation gives the page: "mary" sees her own task but not the project
    // she has no right on.
    String marysPage = call("render", "mary", null).body();
    assertTrue(marysPage.contains("Call the printer"));
    assertFalse(marysPage.contains("Release"));
    assertTrue(call("render", "john", null).body().contains("Release"));
    // a refusal is shown on the page
    Answer refused = call("action", "mary", "TaskManagement.createTask", "taskInput", "");
    // A refused title is reported on the page, which still lists her existing task.
    assertTrue(refused.body().contains("class=\"error\">A task needs a title.") && refused.body().contains("Call the printer"));
  }

  @Test
  public void thePermanentLinkOpensThePageWithTheTask() throws Exception {
    long id = task("Ship", firstStatus, "john").getId();
    // The action answers with the whole page, its navigation and the task's detail.
    String page = call("action", "john", "TaskManagement.permalink", "taskId", id).body();
    assertTrue(page.contains("<nav>") && page.contains("value=\"Ship\""));
  }

  @Test
  public void theListIsGroupedOrderedFilteredAndPagedAsChosenBefore() throws Exception {
    for (int i = 1; i <= 11; i++) {
      // Odd steps go to "john" and even ones to "mary", six and five tasks.
      task("Step " + i, firstStatus, i % 2 == 0 ? "mary" : "john");
    }
    String board = resource("john", "TaskController.listTasks", "projectId", project.getId(), "viewType", "board").body();
    assertTrue(board.contains("To Do</span> (10)") && board.contains("Done</span> (0)"));

    String grouped = resource("john", "TaskController.listTasks", "projectId", project.getId(), "groupBy", "assignee", "orderBy", "title").body();
    // Grouped by assignee, the group of "mary" counts her five tasks.
    assertTrue(grouped.contains("Mary Williams (5)"));
    // Titles are ordered as text, so "Step 10" precedes "Step 2".
    assertTrue(grouped.indexOf("Step 10") < grouped.indexOf("Step 2"));
    // the grouping is kept for the next visit, the second page holds the eleventh task
    String secondPage = resource("john", "TaskController.listTasks", "projectId", project.getId(), "page", 2).body();
    assertTrue(secondPage.contains("John Smith (1)"));
    // Splitting on "<li" and subtracting one counts the list items; the keyword matches regardless
    // of case.
    assertEquals(1, resource("john", "TaskController.listTasks", "projectId", project.getId(), "keyword", "STEP 11").body().split("<li").length - 1);
    assertEquals(403, resource("mary", "TaskController.listTasks", "projectId", project.getId()).status());
  }

  @Test
  public void tasksAreCreatedInTheProjectsAUserSees() throws Exception {
    // A task created in the list view is answered with the list, showing its title and assignee.
    String list = resource("john", "TaskController.createTaskInListView", "projectId", project.getId(), "taskTitle", "Ship", "assignee", "mary").body();
    assertTrue(list.contains("Ship") && list.contains("mary"));
    assertTrue(resource("john", "TaskController.createTask", "projectId", project.getId(), "taskInput", "Test").body().contains("Test"));
    // A user without a right on the project is refused, and so is a title made only of blanks.
    assertEquals(403, resource("mary", "TaskController.createTask", "projectId", project.getId(), "taskInput", "Mine").status());
    assertEquals(400, resource("john", "TaskController.createTask", "projectId", project.getId(), "taskInput", " ").status());
    // a label that is not one of the project's is refused before the task is made
    assertEquals(400, resource("john", "TaskController.createTask", "projectId", project.getId(), "labelId", 999, "taskInput", "Lost").status());
    assertFalse(resource("john", "TaskController.listTasks", "projectId", project.getId()).body().contains("Lost"));
  }

  @Test
  public void theFilterPanelOffersTheProjectsStatusesAndTheListFilters() throws Exception {
    task("Late", firstStatus, "john");
    // Sharing with the group's members brings "mary" among the users who see the project.
    project.setParticipator(Set.of("member:/spaces/sales"));
    service(ProjectService.class).updateProject(project);
    String panel = resource("john", "FilterController.toggleFilter", "projectId", project.getId()).body();
    // The panel offers a link for each status and for each due-date category, overdue among them.
    assertTrue(panel.contains("statusId=" + firstStatus.getId()) && panel.contains("dueDate=overdue"));
    // the assignees offered are the users who see the project
    assertTrue(panel.contains("assignee=john") && panel.contains("assignee=mary") && !panel.contains("assignee=jack"));
    String done = resource("john", "TaskController.listTasks", "projectId", project.getId(), "statusId", firstStatus.getId() + 3).body();
    // Filtering on a status that holds none of the tasks shows the empty-list text.
    assertTrue(done.contains("No task"));
  }

  @Test
  public void theUserHidesProjectsAndFindsHisLabels() throws Exception {
    LabelDto label = new LabelDto();
    label.setName("Customer");
    label.setProjectId(project.getId());
    service(LabelService.class).createLabel(label);
    // The user's labels come from the projects he sees, so "mary" gets an empty JSON array.
    assertTrue(resource("john", "UserController.findLabel").body().contains("\"name\":\"Customer\""));
    assertEquals("[]", resource("mary", "UserController.findLabel").body());

    // A project the user cannot see cannot be hidden by him.
    assertEquals(403, resource("mary", "UserController.hideProject", "projectId", project.getId(), "hide", true).status());
    resource("john", "UserController.hideProject", "projectId", project.getId(), "hide", true);
    assertFalse(call("render", "john", null).body().contains(">Release<"));
    // Showing hidden projects brings the hidden project back onto the page.
    resource("john", "UserController.showHiddenProject", "show", true);
    assertTrue(call("render", "john", null).body().contains(">Release<"));
  }
}
