/*
 * Checks the handlers around one task: before each test "Ship" is created in the first status of
 * "Release", assigned to "mary" and created by "john". Each test calls handlers as "john", the
 * manager, as "mary", the assignee, or as "jack" and "root", who get 403. Tests assert on the
 * rendered bodies and statuses and on what TaskService, CommentService and LabelService then hold.
 * Status and label ids are derived from the project's first status or read back from the services.
 */
package org.welvelix.task.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.LabelDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.service.CommentService;
import org.welvelix.task.service.LabelService;
import org.welvelix.task.service.TaskService;

/**
 * A task's detail and editing, comments, change log, watchers, copies and removal, its moves on the
 * board, the project's statuses, and the users to choose from.
 */
public class TaskDetailPortletTest extends AbstractPortletTest {

  /**
   * Recreated before each test; every call names it by id.
   */
  private TaskDto task;

  @Before
  public void createTask() {
    task = task("Ship", firstStatus, "mary");
  }

  @Test
  public void theDetailShowsTheTaskAndSavesEachFieldOfAnEditor() throws Exception {
    assertTrue(resource("mary", "TaskController.detail", "id", task.getId()).body().contains("value=\"Ship\""));
    // The assignee may open the task, a user without a right on the project may not.
    assertEquals(403, resource("jack", "TaskController.detail", "id", task.getId()).status());

    // saveTaskInfo takes a field name and its value and answers with the re-rendered detail.
    String saved = resource("john", "TaskController.saveTaskInfo", "taskId", task.getId(), "name", "dueDate", "value", "2026-12-30").body();
    assertTrue(saved.contains("value=\"2026-12-30\""));
    // Coworkers are names separated by commas, spaces allowed; the stored task is checked for
    // "jack" below.
    resource("john", "TaskController.saveTaskInfo", "taskId", task.getId(), "name", "coworker", "value", "jack, mary");
    // a field emptied in the form is removed; an emptied title is refused
    assertFalse(resource("john", "TaskController.saveTaskInfo", "taskId", task.getId(), "name", "dueDate", "value", "").body().contains("2026-12-30"));
    assertEquals(400, resource("john", "TaskController.saveTaskInfo", "taskId", task.getId(), "name", "title", "value", "").status());
    // A status id of 0 is refused.
    assertEquals(400, resource("john", "TaskController.saveTaskInfo", "taskId", task.getId(), "name", "status", "value", 0).status());
    // The answer is the new completion state as text.
    assertEquals("true", resource("john", "TaskController.updateCompleted", "taskId", task.getId(), "completed", true).body());
    TaskDto stored = service(TaskService.class).getTask(task.getId());
    assertTrue(stored.isCompleted() && stored.getCoworker().contains("jack"));
    // The user "root" is refused too.
    assertEquals(403, resource("root", "TaskController.saveTaskInfo", "taskId", task.getId(), "name", "title", "value", "Mine").status());
  }

  @Test
  public void commentsAndRepliesAreAddedListedAndDeleted() throws Exception {
    resource("mary", "TaskController.comment", "taskId", task.getId(), "comment", "Ready?");
    // The first page, of size one, gives the first comment, whose id becomes the parent of the
    // reply.
    long parent = service(CommentService.class).getComments(task.getId(), 0, 1).get(0).getId();
    String comments = resource("john", "TaskController.comment", "taskId", task.getId(), "comment", "Yes", "parentCommentId", parent).body();
    // The reply follows its parent and is indented by 24 pixels.
    assertTrue(comments.indexOf("Ready?") < comments.indexOf("Yes") && comments.contains("margin-left: 24px"));
    // all comments are shown as the newest are: display names, reply forms, delete links
    String all = resource("john", "TaskController.loadAllComments", "taskId", task.getId()).body();
    // The count, display names, reply links carrying the parent id and delete links are all
    // rendered.
    assertTrue(all.contains("(2)") && all.contains("Mary Williams") && all.contains("parentCommentId=" + parent) && all.contains("openConfirmDeleteComment"));
    assertTrue(resource("john", "TaskController.openConfirmDeleteComment", "id", parent).body().contains("deleteComment"));
    // A user without a right on the task cannot delete the comment; its author can.
    assertEquals(403, resource("jack", "TaskController.deleteComment", "commentId", parent).status());
    resource("mary", "TaskController.deleteComment", "commentId", parent);
    // The count drops from two to none, so deleting the parent also removed its reply.
    assertTrue(resource("john", "TaskController.renderTaskComments", "id", task.getId(), "loadAllComment", true).body().contains("(0)"));
  }

  @Test
  public void theChangeLogNamesTheAuthors() throws Exception {
    resource("john", "TaskController.saveTaskInfo", "taskId", task.getId(), "name", "title", "value", "Ship it");
    String logs = resource("mary", "TaskController.renderTaskLogs", "taskId", task.getId()).body();
    // The log shows the author's display name and the new title.
    assertTrue(logs.contains("John Smith") && logs.contains("renamed the task Ship it"));
  }

  @Test
  public void aUserWatchesATaskHeSees() throws Exception {
    // The answer offers to unwatch once the task is watched, and the service lists the watcher.
    assertTrue(resource("mary", "TaskController.watchUnwatch", "id", task.getId(), "isWatched", true).body().contains("Unwatch"));
    assertTrue(service(TaskService.class).getTask(task.getId()).getWatcher().contains("mary"));
    assertEquals(403, resource("jack", "TaskController.watchUnwatch", "id", task.getId(), "isWatched", true).status());
  }

  @Test
  public void aTaskIsClonedOrDeletedAfterConfirmation() throws Exception {
    // Each confirmation links to the handler that carries the action out.
    assertTrue(resource("john", "TaskController.openConfirmCloneTask", "id", task.getId()).body().contains("TaskController.clone"));
    // The copy is answered with its detail, titled with the "Copy of" prefix.
    assertTrue(resource("john", "TaskController.clone", "id", task.getId()).body().contains("value=\"Copy of Ship\""));
    assertTrue(resource("john", "TaskController.openConfirmDeleteTask", "id", task.getId()).body().contains("TaskController.delete"));
    assertEquals(403, resource("jack", "TaskController.delete", "id", task.getId()).status());
    resource("john", "TaskController.delete", "id", task.getId());
    // A deleted task's detail answers 404.
    assertEquals(404, resource("john", "TaskController.detail", "id", task.getId()).status());
  }

  @Test
  public void aTaskDroppedOnTheBoardChangesStatusAndOrder() throws Exception {
    TaskDto other = task("Other", firstStatus, "mary");
    // The target status id is computed from the first status's id; the drop also passes the other
    // task's id as the new order.
    long done = firstStatus.getId() + 3;
    resource("john", "TaskController.saveDragAndDropTask", "taskId", task.getId(), "newStatusId", done, "needUpdateOrder", true, "orders", other.getId());
    // The stored task now has the target status.
    assertEquals(Long.valueOf(done), service(TaskService.class).getTask(task.getId()).getStatus().getId());
    // A status id a hundred above the target is refused.
    assertEquals(400, resource("john", "TaskController.saveDragAndDropTask", "taskId", task.getId(), "newStatusId", done + 100).status());
  }

  @Test
  public void theManagersChangeTheStatuses() throws Exception {
    // A new status is rendered on the board with no task.
    assertTrue(resource("john", "TaskController.createStatus", "projectId", project.getId(), "name", "Review").body().contains("Review</span> (0)"));
    assertEquals(403, resource("mary", "TaskController.createStatus", "projectId", project.getId(), "name", "Mine").status());
    String board = resource("john", "TaskController.removeStatus", "statusId", firstStatus.getId()).body();
    // After removing the first status, its column is gone and the task is counted under "In
    // Progress".
    assertTrue(board.contains("In Progress</span> (1)") && !board.contains("To Do"));
    long review = firstStatus.getId() + 4;
    assertTrue(resource("john", "StatusController.updateStatus", "id", review, "name", "Reviewing").body().contains("\"name\":\"Reviewing\""));
    assertTrue(resource("john", "StatusController.getAllStatus", "projectId", project.getId()).body().contains("\"label\":\"In Progress\""));
    // A name written as one word is split before each capital.
    assertEquals("Waiting On", resource("john", "StatusController.resolveStatusName", "name", "WaitingOn").body());
  }

  @Test
  public void usersAreFoundByNameAndMentionedWhenTheySeeTheProject() throws Exception {
    // A name with no user is answered with itself.
    assertEquals("{\"john\":\"John Smith\",\"nobody\":\"nobody\"}", resource("john", "UserController.getDisplayNameOfUser", "usernames", "john,nobody").body());
    // The query matches display names regardless of case.
    assertTrue(resource("john", "UserController.findUser", "query", "WILL").body().contains("\"username\":\"mary\""));
    String mentioned = resource("john", "UserController.findUsersToMention", "query", "", "projectId", project.getId()).body();
    // An empty query offers the users who see the project: its manager, not "mary".
    assertTrue(mentioned.contains("\"username\":\"john\"") && !mentioned.contains("mary"));
    // A task without labels yields no label name.
    assertFalse(resource("john", "TaskController.findLabelByTask", "taskId", task.getId()).body().contains("name"));
  }

  @Test
  public void aLabelTypedInTheDetailIsCreatedInTheProject() throws Exception {
    // A value that is not a label id creates a label of that name in the task's project.
    String detail = resource("john", "TaskController.saveTaskInfo", "taskId", task.getId(), "name", "labels", "value", "Urgent").body();
    assertTrue(detail.contains(">Urgent</option>"));
    LabelDto urgent = service(LabelService.class).findLabelsByProject(project.getId(), new Identity("john"), 0, -1).get(0);
    assertEquals("Urgent", urgent.getName());
    // its id keeps it on the task, and no other label is made
    resource("john", "TaskController.saveTaskInfo", "taskId", task.getId(), "name", "labels", "value", urgent.getId());
    assertTrue(resource("john", "TaskController.findLabelByTask", "taskId", task.getId()).body().contains("\"name\":\"Urgent\""));
    assertEquals(1, service(LabelService.class).findLabelsByProject(project.getId(), new Identity("john"), 0, -1).size());
  }
}
