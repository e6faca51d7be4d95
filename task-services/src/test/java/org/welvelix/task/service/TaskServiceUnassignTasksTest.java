/*
 * Runs unassignTasks on the container's real service and database to check three things: only the
 * calling user is taken off each task, a failure midway leaves every task as it was, and update
 * events fire only after the commit. A listener on "exo.task.taskUpdate" records whether the
 * entity manager's transaction is still active at each event. Tests restart the request
 * transaction after each service call so the checks read committed rows. cleanData deletes all
 * data after every test.
 */
package org.welvelix.task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.welvelix.commons.exception.ObjectNotFoundException;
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
import org.welvelix.task.dto.TaskDto;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Integration test of {@link TaskService#unassignTasks(java.util.List, org.welvelix.services.security.Identity)}
 * against a real database, in particular its treatment by transactions: a failure commits none of the changes,
 * and update events only go out once committed.
 */
public class TaskServiceUnassignTasksTest extends AbstractTest {

  private static final String JOHN = "john";

  private static final String MARY = "mary";

  private static final String JACK = "jack";

  private TaskService taskService;

  private DAOHandler daoHandler;

  /**
   * Static because the listener is added once and outlives each test; init clears it so every test
   * counts only its own events.
   */
  private static final List<Boolean> TRANSACTION_ACTIVE_AT_BROADCAST = new ArrayList<>();

  /**
   * Guards against adding the listener again in each test, which would record every event several
   * times.
   */
  private static boolean listenerRegistered = false;

  @Before
  public void init() {
    PortalContainer container = PortalContainer.getInstance();
    ExoContainerContext.setCurrentContainer(container);
    taskService = (TaskService) container.getComponentInstanceOfType(TaskService.class);
    daoHandler = (DAOHandler) container.getComponentInstanceOfType(DAOHandler.class);

    TRANSACTION_ACTIVE_AT_BROADCAST.clear();
    if (!listenerRegistered) {
      final EntityManagerService service = (EntityManagerService) container.getComponentInstanceOfType(EntityManagerService.class);
      ListenerService listenerService = (ListenerService) container.getComponentInstanceOfType(ListenerService.class);
      listenerService.addListener("exo.task.taskUpdate", new Listener<Object, Object>() {
        @Override
        public void onEvent(Event<Object, Object> event) {
          // True here means the event went out while the transaction was still open, before its
          // changes were committed.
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
  public void unassignTasksRemovesTheUserOnlyAndBroadcastsOnceCommitted() throws Exception {
    TaskDto assigned = createTask(JOHN, JACK), coworked = createTask(MARY, JOHN, JACK);

    List<TaskDto> updated = taskService.unassignTasks(List.of(assigned.getId(), coworked.getId()), new Identity(JOHN));
    // Commits the service's work and starts a fresh transaction, so the following reads see stored
    // state.
    RequestLifeCycle.restartTransaction();

    assertEquals(2, updated.size());
    // the assignee was John, he is unassigned and the coworkers are untouched
    assertNull(storedAssignee(assigned.getId()));
    assertEquals(Set.of(JACK), storedCoworkers(assigned.getId()));
    // John is only a coworker here, Mary, the assignee is untouched
    assertEquals(MARY, storedAssignee(coworked.getId()));
    assertEquals(Set.of(JACK), storedCoworkers(coworked.getId()));
    // each update is broadcast once the change is committed
    assertEquals(2, TRANSACTION_ACTIVE_AT_BROADCAST.size());
    // Any true entry means an event fired before the commit.
    assertFalse("An update event was broadcast before the change was committed",
                TRANSACTION_ACTIVE_AT_BROADCAST.contains(true));
  }

  @Test
  public void unassignTasksRefusedMidwayChangesNoneAndBroadcastsNothing() throws Exception {
    // Mary's task has no coworkers and John is not its assignee, so he has nothing to be removed
    // from.
    TaskDto johnsTask = createTask(JOHN, JACK), marysTask = createTask(MARY);

    // John is not on Mary's task, so the whole request is refused
    assertThrows(IllegalArgumentException.class,
                 () -> taskService.unassignTasks(List.of(johnsTask.getId(), marysTask.getId()), new Identity(JOHN)));
    RequestLifeCycle.restartTransaction();

    assertEquals(JOHN, storedAssignee(johnsTask.getId()));
    assertEquals(Set.of(JACK), storedCoworkers(johnsTask.getId()));
    assertEquals(MARY, storedAssignee(marysTask.getId()));
    assertTrue(TRANSACTION_ACTIVE_AT_BROADCAST.isEmpty());
  }

  @Test
  public void unassignTasksWithAnUnknownTaskChangesNoneAndBroadcastsNothing() throws Exception {
    TaskDto johnsTask = createTask(JOHN, JACK);
    // An id assumed unused, 1000 past a freshly created task.
    long unknownTaskId = johnsTask.getId() + 1000;

    assertThrows(ObjectNotFoundException.class,
                 () -> taskService.unassignTasks(List.of(johnsTask.getId(), unknownTaskId), new Identity(JOHN)));
    RequestLifeCycle.restartTransaction();

    assertEquals(JOHN, storedAssignee(johnsTask.getId()));
    assertEquals(Set.of(JACK), storedCoworkers(johnsTask.getId()));
    // The failed request left no event behind.
    assertTrue(TRANSACTION_ACTIVE_AT_BROADCAST.isEmpty());
  }

  private TaskDto createTask(String assignee, String... coworkers) {
    TaskDto task = new TaskDto();
    task.setTitle("Task of " + assignee);
    task.setAssignee(assignee);
    task.setCreatedBy(assignee);
    // With no coworkers given, the task gets an empty set.
    task.setCoworker(new HashSet<>(List.of(coworkers)));
    task = taskService.createTask(task);
    // Commits the creation so the later service call and reads find the task.
    RequestLifeCycle.restartTransaction();
    return task;
  }

  private String storedAssignee(long taskId) {
    return daoHandler.getTaskHandler().find(taskId).getAssignee();
  }

  private Set<String> storedCoworkers(long taskId) {
    Task task = daoHandler.getTaskHandler().getTaskWithCoworkers(taskId);
    // A null coworker collection counts as an empty set, so the assertions can compare sets
    // directly.
    return task.getCoworker() == null ? Set.of() : new HashSet<>(task.getCoworker());
  }

}
