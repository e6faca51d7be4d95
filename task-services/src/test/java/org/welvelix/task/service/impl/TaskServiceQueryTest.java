/*
 * Tests TaskServiceImpl's query building over the running container and its database. One test
 * narrows a project query with a TaskChangeFilter, and the other runs a word search across a
 * user's tasks. Each test creates its own data, and the @After deletes it.
 */
package org.welvelix.task.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.component.RequestLifeCycle;
import org.welvelix.services.security.Identity;
import org.welvelix.task.AbstractTest;
import org.welvelix.task.dao.TaskQuery;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.model.TaskChangeFilter;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.service.TaskService;

public class TaskServiceQueryTest extends AbstractTest {

  private final PortalContainer container  = PortalContainer.getInstance();

  private final TaskServiceImpl taskService = (TaskServiceImpl) container.getComponentInstanceOfType(TaskService.class);

  @After
  public void cleanData() {
    deleteAll();
  }

  @Test
  public void aChangeFilterSelectsTheStoredTasksChangedSinceTheDate() throws Exception {
    ProjectDto project = new ProjectDto();
    project.setName("Release");
    project.setManager(Set.of("john"));
    project = ((ProjectService) container.getComponentInstanceOfType(ProjectService.class)).createProject(project);
    List<StatusDto> statuses = ((StatusService) container.getComponentInstanceOfType(StatusService.class)).createInitialStatuses(project);
    TaskDto moved = task("Moved", statuses.get(0));
    TaskDto still = task("Still", statuses.get(0));
    // Taken after both tasks exist and before the move, so only the moved task has a change at or
    // after this date.
    Date since = new Date();
    taskService.moveTasks(List.of(moved.getId()), statuses.get(1).getId(), new Identity("john"));
    // Commits the move so the queries below see it.
    RequestLifeCycle.restartTransaction();

    // The filter's first argument is the date; the limit of -1 below asks for every match.
    TaskQuery query = taskService.getProjectTasksQuery(project.getId(), new TaskChangeFilter(since, null, null, null, false));
    assertEquals(List.of(moved.getId()), taskService.findTasks(query, 0, -1).stream().map(TaskDto::getId).toList());
    // without a date, both tasks of the project
    assertEquals(2, taskService.countTasks(taskService.getProjectTasksQuery(project.getId(), null)));
    // the status filter selects the task left in the first status
    query = taskService.getProjectTasksQuery(project.getId(), new TaskChangeFilter(null, null, null, statuses.get(0).getId(), false));
    assertEquals(List.of(still.getId()), taskService.findTasks(query, 0, -1).stream().map(TaskDto::getId).toList());
  }

  @Test
  public void theSearchFindsTheWordsOfTheTasksTheUserReaches() throws Exception {
    TaskDto task = new TaskDto();
    task.setTitle("Étude de marché");
    task.setDescription("<p>Grand <b>Dax</b> client</p>");
    task.setCreatedBy("john");
    task = taskService.createTask(task);

    // The task has no status, so its only tie to a user is its creator. The terms "etude DAX" find
    // "Étude de marché", whose description holds "Dax": the match ignores accents and case and
    // reaches the description's text without its tags.
    assertEquals(List.of(task.getId()), ids(taskService.searchTasks("etude DAX", null, false, 10, new Identity("john"))));
    // a word the task lacks, or a user it has no tie to, finds nothing
    assertEquals(List.of(), ids(taskService.searchTasks("etude paris", null, false, 10, new Identity("john"))));
    // A user with no tie to the task finds nothing, even though the word matches.
    assertEquals(List.of(), ids(taskService.searchTasks("etude", null, false, 10, new Identity("mary"))));
  }

  /**
   * Creates a task made by the manager, placed in the given status.
   */
  private TaskDto task(String title, StatusDto status) {
    TaskDto task = new TaskDto();
    task.setTitle(title);
    task.setCreatedBy("john");
    task.setStatus(status);
    return taskService.createTask(task);
  }

  /**
   * The ids of the result's tasks, in result order.
   */
  private static List<Long> ids(org.welvelix.task.model.TaskTextSearchResult result) {
    return result.getTasks().stream().map(TaskDto::getId).toList();
  }
}
