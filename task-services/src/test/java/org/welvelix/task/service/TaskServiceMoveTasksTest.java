/*
 * Integration tests for TaskService.moveTasks, run against the portal container's real services
 * and DAOs. Each test builds a project with its initial statuses and some personal tasks, moves
 * the tasks into the project's default status, then checks the stored status in a fresh
 * transaction. A listener on "exo.task.taskUpdate" records, for every broadcast, whether the
 * entity manager's transaction was still active. Successful moves must broadcast only after
 * commit; refused moves must roll back and broadcast nothing; cleanData removes everything after
 * each test.
 */
package org.welvelix.task.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.component.RequestLifeCycle;
import org.welvelix.services.listener.Event;
import org.welvelix.services.listener.Listener;
import org.welvelix.services.listener.ListenerService;
import org.welvelix.services.security.Identity;
import org.welvelix.task.AbstractTest;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.Task;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TaskServiceMoveTasksTest extends AbstractTest {

  private static final String JOHN = "john";

  private static final String MARY = "mary";

  private TaskService        taskService;

  private ProjectService     projectService;

  private StatusService      statusService;

  private ListenerService    listenerService;

  private EntityManagerService entityManagerService;

  private DAOHandler           daoHandler;

  /**
   * For each update event, whether a transaction was still active when it was
   * broadcast.
   */
  private static final List<Boolean> TRANSACTION_ACTIVE_AT_BROADCAST = new ArrayList<>();

  /**
   * Static so it outlives the new test instance JUnit creates per test: the listener is added only
   * once, so one event is recorded once.
   */
  private static boolean listenerRegistered;

  @Before
  public void init() {
    PortalContainer portalContainer = PortalContainer.getInstance();
    ExoContainerContext.setCurrentContainer(portalContainer);

    taskService = (TaskService) portalContainer.getComponentInstanceOfType(TaskService.class);
    projectService = (ProjectService) portalContainer.getComponentInstanceOfType(ProjectService.class);
    statusService = (StatusService) portalContainer.getComponentInstanceOfType(StatusService.class);
    listenerService = (ListenerService) portalContainer.getComponentInstanceOfType(ListenerService.class);
    entityManagerService = (EntityManagerService) portalContainer.getComponentInstanceOfType(EntityManagerService.class);
    daoHandler = (DAOHandler) portalContainer.getComponentInstanceOfType(DAOHandler.class);

    // Starts each test with an empty record, so the sizes asserted below count only this test's
    // broadcasts.
    TRANSACTION_ACTIVE_AT_BROADCAST.clear();
    if (!listenerRegistered) {
      // The anonymous listener captures this local, so it always checks the transaction of the
      // service seen in the first init.
      EntityManagerService service = entityManagerService;
      listenerService.addListener("exo.task.taskUpdate", new Listener<Object, Object>() {
        @Override
        public void onEvent(Event<Object, Object> event) {
          TRANSACTION_ACTIVE_AT_BROADCAST.add(service.getEntityManager().getTransaction().isActive());
        }
      });
      listenerRegistered = true;
    }
  }

  @After
  public void cleanData() {
    deleteAll();
  }

  @Test
  public void moveTasksMovesEveryTaskAndBroadcastsOnceCommitted() throws Exception {
    StatusDto target = defaultStatusOfProjectOf(JOHN);
    TaskDto first = createPersonalTask(JOHN);
    TaskDto second = createPersonalTask(JOHN);

    // John moves both of his own tasks into the project's default status; one returned DTO per
    // moved task is expected.
    List<TaskDto> moved = taskService.moveTasks(List.of(first.getId(), second.getId()), target.getId(), new Identity(JOHN));

    Assert.assertEquals(2L, moved.size());

    // A new transaction makes the reads below load what the move left in the store.
    RequestLifeCycle.restartTransaction();
    Assert.assertEquals(target.getId(), storedStatusId(first.getId()));
    Assert.assertEquals(target.getId(), storedStatusId(second.getId()));

    // One update event per moved task, and false for each means no transaction was open at
    // broadcast time.
    Assert.assertEquals(2L, TRANSACTION_ACTIVE_AT_BROADCAST.size());
    Assert.assertFalse("the update events are broadcast once the move is committed",
        TRANSACTION_ACTIVE_AT_BROADCAST.contains(Boolean.TRUE));
  }

  @Test
  public void moveTasksRefusedMidwayMovesNoneAndBroadcastsNothing() throws Exception {
    StatusDto target = defaultStatusOfProjectOf(JOHN);
    TaskDto johnsTask = createPersonalTask(JOHN);
    TaskDto marysTask = createPersonalTask(MARY);

    // Mary's task comes second, so John's task is handled before the move is refused with
    // IllegalAccessException.
    Assert.assertThrows(IllegalAccessException.class,
        () -> taskService.moveTasks(List.of(johnsTask.getId(), marysTask.getId()), target.getId(), new Identity(JOHN)));

    RequestLifeCycle.restartTransaction();
    // Personal tasks are created without a status, so null here means John's change was undone.
    Assert.assertNull("the task written before the refusal is rolled back", storedStatusId(johnsTask.getId()));
    Assert.assertNull(storedStatusId(marysTask.getId()));

    // A refused move must not broadcast even for the task handled before the refusal.
    Assert.assertTrue(TRANSACTION_ACTIVE_AT_BROADCAST.isEmpty());
  }

  /**
   * John or Mary is the only participant and the manager set is empty; the transaction restart
   * commits the project and its statuses before the default status is read.
   */
  private StatusDto defaultStatusOfProjectOf(String participant) {
    ProjectDto project = new ProjectDto();
    project.setName("Target project");
    Set<String> participants = new HashSet<>();
    participants.add(participant);
    project.setParticipator(participants);
    project.setManager(new HashSet<>());
    project = projectService.createProject(project);
    statusService.createInitialStatuses(project);
    RequestLifeCycle.restartTransaction();
    return statusService.getDefaultStatus(project.getId());
  }

  /**
   * Creates a task with no project or status, owned and assigned to the same user, and commits it.
   */
  private TaskDto createPersonalTask(String assignee) {
    TaskDto task = new TaskDto();
    task.setTitle("Task of " + assignee);
    task.setAssignee(assignee);
    task.setCreatedBy(assignee);
    task = taskService.createTask(task);
    RequestLifeCycle.restartTransaction();
    return task;
  }

  /**
   * Reads the entity through the DAO rather than TaskService, returning null when the task has no
   * status.
   */
  private Long storedStatusId(long taskId) {
    Task task = daoHandler.getTaskHandler().find(taskId);
    return task.getStatus() == null ? null : task.getStatus().getId();
  }

}
