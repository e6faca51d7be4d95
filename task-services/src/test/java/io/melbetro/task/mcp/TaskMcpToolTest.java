/*
 * Exercises TaskMcpTool as it comes from the running container, with the real project, status,
 * label, task and comment services behind it. JUnit runs AbstractTest's @Before first, so the
 * fixture below is built inside an open request; after each test the conversation is cleared and
 * every task entity is deleted before the request ends. Access rules are checked by replacing the
 * current ConversationState. The manager can do everything. The user mentioned in the fixture's
 * comment may view the task but may not edit it or see the project. A third user has no tie at
 * all.
 */
package io.melbetro.task.mcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.melbetro.task.mcp.model.TaskListItemModel;
import io.melbetro.task.mcp.model.TaskModel;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.commons.exception.ObjectNotFoundException;
import org.welvelix.container.PortalContainer;
import org.welvelix.services.security.ConversationState;
import org.welvelix.services.security.Identity;
import org.welvelix.task.AbstractTest;
import org.welvelix.task.domain.Priority;
import org.welvelix.task.dto.LabelDto;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.service.CommentService;
import org.welvelix.task.service.LabelService;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.service.TaskService;

/**
 * The task tools through the real services: John manages a project, Mary sees nothing of it.
 */
public class TaskMcpToolTest extends AbstractTest {

  private final PortalContainer container = PortalContainer.getInstance();

  private final TaskMcpTool     tool      = (TaskMcpTool) container.getComponentInstanceOfType(TaskMcpTool.class);

  private ProjectDto            project;

  private TaskModel             task;

  @Before
  public void createProject() throws Exception {
    // The tool calls below act as the current identity, and this user is the project's only
    // manager.
    ConversationState.setCurrent(new ConversationState(new Identity("john")));
    project = new ProjectDto();
    project.setName("Release");
    project.setManager(Set.of("john"));
    project = service(ProjectService.class).createProject(project);
    // The tests expect four statuses from this call, the first named "To Do" and the fourth
    // "Done".
    service(StatusService.class).createInitialStatuses(project);
    LabelDto label = new LabelDto();
    label.setName("Customer");
    label.setProjectId(project.getId());
    service(LabelService.class).createLabel(label);
    // The due date lies in the past, which makes the task overdue in the listing test; the HTML
    // description is stored as plain text.
    task = tool.createTaskInProject(project.getId(), "Ship it", "<p>Ship <b>now</b></p>", null, "2020-01-02", Priority.HIGH, null);
    // This single comment gives the listing its comment count of one and gives the mentioned user
    // the view right.
    service(CommentService.class).addComment(service(TaskService.class).getTask(task.getId()), "john", "Go @mary", null);
  }

  @After
  public void cleanData() {
    // Cleared so that no identity carries over into the next test; deleteAll runs before
    // AbstractTest ends the request.
    ConversationState.setCurrent(null);
    deleteAll();
  }

  @Test
  public void createTaskInProjectPutsTheTaskInTheFirstStatus() throws Exception {
    assertEquals(Long.valueOf(project.getId()), task.getProjectId());
    assertEquals("To Do", task.getStatus().getName());
    // Tags are stripped: "<p>Ship <b>now</b></p>" comes back as "Ship now".
    assertEquals("Ship now", task.getDescription());
    assertThrows(IllegalArgumentException.class, () -> tool.createTaskInProject(project.getId(), "Other", null, null, null, null, 0L));
  }

  @Test
  public void projectToolsAnswerTheVisibleProjectsOnly() throws Exception {
    // The term "rel" matches "Release", so the name match ignores case.
    assertEquals(List.of("Release"), tool.listProjects(null, null, null, "rel").getProjects().stream().map(p -> p.getName()).toList());
    assertEquals("Release", tool.getProjectById(project.getId()).getName());
    assertEquals(4, tool.listProjectStatuses(project.getId()).size());
    assertEquals("Customer", tool.listProjectLabels(project.getId()).get(0).getName());
    ConversationState.setCurrent(new ConversationState(new Identity("mary")));
    // Hidden projects are absent from the list and refused by id, while an id that matches no
    // project is reported as not found.
    assertEquals(0, tool.listProjects(null, null, null, null).getCount());
    assertThrows(IllegalAccessException.class, () -> tool.getProjectById(project.getId()));
    assertThrows(ObjectNotFoundException.class, () -> tool.listProjectLabels(project.getId() + 100));
  }

  @Test
  public void listTasksGivesTheOverdueTasksWithTheirComments() throws Exception {
    // With the overdue flag set and the term "ship", the fixture task is the first match; its item
    // carries the comment count and the plain-text description.
    TaskListItemModel item = (TaskListItemModel) tool.listTasks(project.getId(), null, null, true, null, null, "ship", null, null, null, null, true)
                                                     .getTasks()
                                                     .get(0);
    assertEquals(1, item.getCommentsCount());
    assertEquals("Ship now", item.getDescription());
    assertTrue(item.getDaysOverdue() > 0);
    // No word of the title or description contains "other", so nothing matches.
    assertEquals(0, tool.listTasks(project.getId(), null, null, null, null, null, "other", null, null, null, null, null).getCount());
  }

  @Test
  public void getTaskByIdGivesItsChangeLog() throws Exception {
    assertEquals("created", tool.getTaskById(task.getId()).getChangeLog().get(0).getAction());
    ConversationState.setCurrent(new ConversationState(new Identity("mary")));
    // Mary is mentioned in a comment of the task, which gives her the view right
    assertEquals("Ship it", tool.getTaskById(task.getId()).getTask().getTitle());
    // This user is neither an editor nor mentioned in a comment, so viewing is refused.
    ConversationState.setCurrent(new ConversationState(new Identity("jack")));
    assertThrows(IllegalAccessException.class, () -> tool.getTaskById(task.getId()));
  }

  @Test
  public void listTaskCommentsPagesTheComments() throws Exception {
    // Offset 0 with limit 1 gives the one comment; offset 1 gives an empty page.
    assertEquals("Go @mary", tool.listTaskCommentsById(task.getId(), 0, 1).getComments().get(0).getText());
    assertEquals(0, tool.listTaskCommentsById(task.getId(), 1, 1).getComments().size());
    // Paging values may be null, and an unknown task id is reported as not found.
    assertThrows(ObjectNotFoundException.class, () -> tool.listTaskCommentsById(task.getId() + 100, null, null));
  }

  @Test
  public void updateTaskStatusMovesTheTaskWithinItsProjectOnly() throws Exception {
    // Index 3 is the "Done" status of the project's initial set.
    long done = tool.listProjectStatuses(project.getId()).get(3).getId();
    assertEquals("Done", tool.updateTaskStatus(task.getId(), done).getStatus().getName());
    // An id that is not a status of the task's project is refused, so a task cannot leave its
    // project this way.
    assertThrows(IllegalArgumentException.class, () -> tool.updateTaskStatus(task.getId(), done + 100));
  }

  @Test
  public void updateTaskDescriptionReplacesIt() throws Exception {
    assertEquals("New text", tool.updateTaskDescription(task.getId(), "<p>New text</p>").getDescription());
    // A null description is refused rather than clearing the text.
    assertThrows(IllegalArgumentException.class, () -> tool.updateTaskDescription(task.getId(), null));
    assertEquals("New text", tool.getTaskById(task.getId()).getTask().getDescription());
  }

  @Test
  public void updateTaskTitleRenamesTheTaskOfAnEditor() throws Exception {
    assertEquals("Renamed", tool.updateTaskTitle(task.getId(), "Renamed").getTitle());
    ConversationState.setCurrent(new ConversationState(new Identity("mary")));
    // The mentioned user may view but not edit, and the refused rename leaves the title as it was.
    assertThrows(IllegalAccessException.class, () -> tool.updateTaskTitle(task.getId(), "Mine"));
    assertEquals("Renamed", tool.getTaskById(task.getId()).getTask().getTitle());
  }

  @Test
  public void setTaskDatesSetsBothAndRemovesTheOneLeftOut() throws Exception {
    // Only the start date is given, so the fixture's due date is removed; dates come back in ISO
    // form at midnight UTC.
    TaskModel changed = tool.setTaskDates(task.getId(), "2026-10-20", null);
    assertEquals("2026-10-20T00:00:00Z", changed.getStartDate());
    assertNull(changed.getDueDate());
    // A day/month/year string is refused.
    assertThrows(IllegalArgumentException.class, () -> tool.setTaskDates(task.getId(), "20/10/2026", null));
  }

  @Test
  public void setTaskPriorityChangesIt() throws Exception {
    assertEquals(Priority.LOW, tool.setTaskPriority(task.getId(), Priority.LOW).getPriority());
  }

  @Test
  public void completeTaskIsWrittenToTheChangeLog() throws Exception {
    assertTrue(tool.completeTask(task.getId()).isCompleted());
    // Completing is logged as "mark_done", which is the first change-log entry here.
    assertEquals("mark_done", tool.getTaskById(task.getId()).getChangeLog().get(0).getAction());
  }

  @Test
  public void reopenTaskOpensACompletedTask() throws Exception {
    // The task is completed first so that reopening has something to undo.
    tool.completeTask(task.getId());
    assertFalse(tool.reopenTask(task.getId()).isCompleted());
  }

  @Test
  public void addProjectLabelToTaskTakesALabelOfItsProject() throws Exception {
    long label = tool.listProjectLabels(project.getId()).get(0).getId();
    assertEquals("Customer", tool.addProjectLabelToTask(task.getId(), label).getLabels().get(0).getName());
    // Adding 100 gives an id that is not a label of the project, and it is refused.
    assertThrows(IllegalArgumentException.class, () -> tool.addProjectLabelToTask(task.getId(), label + 100));
  }

  @Test
  public void removeProjectLabelFromTaskTakesItOff() throws Exception {
    long label = tool.listProjectLabels(project.getId()).get(0).getId();
    tool.addProjectLabelToTask(task.getId(), label);
    assertTrue(tool.removeProjectLabelFromTask(task.getId(), label).getLabels().isEmpty());
  }

  @Test
  public void assignTaskTakesAKnownUser() throws Exception {
    // The assignee comes back with the user's full name; an unknown user id is not found, and the
    // stored assignee stays the earlier user.
    assertEquals("Mary Williams", tool.assignTask(task.getId(), "mary").getAssignee().getFullName());
    assertThrows(ObjectNotFoundException.class, () -> tool.assignTask(task.getId(), "nobody"));
    assertEquals("mary", tool.getTaskById(task.getId()).getTask().getAssignee().getUsername());
  }

  @Test
  public void addTaskCoworkerAddsAKnownUser() throws Exception {
    assertEquals("jack", tool.addTaskCoworker(task.getId(), "jack").getCoworkers().get(0).getUsername());
    assertThrows(ObjectNotFoundException.class, () -> tool.addTaskCoworker(task.getId(), "nobody"));
  }

  @Test
  public void addTaskCommentNeedsTheViewRight() throws Exception {
    assertEquals("Done", tool.addTaskComment(task.getId(), "Done").getText());
    // There are two comments now: the fixture's and this one.
    assertEquals(2, tool.listTaskCommentsById(task.getId(), null, null).getCount());
    ConversationState.setCurrent(new ConversationState(new Identity("jack")));
    // The third user may not see the task, so may not comment on it.
    assertThrows(IllegalAccessException.class, () -> tool.addTaskComment(task.getId(), "Me too"));
  }

  private <T> T service(Class<T> type) {
    return type.cast(container.getComponentInstanceOfType(type));
  }
}
