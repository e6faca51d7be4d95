package org.welvelix.task;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.component.RequestLifeCycle;

/**
 * Runs each test in a request of the real container, with the task services over an in-memory
 * database.
 */
public abstract class AbstractTest {

  @Before
  public void beginRequest() {
    RequestLifeCycle.begin(PortalContainer.getInstance());
  }

  @After
  public void endRequest() {
    RequestLifeCycle.end();
  }

  /** Removes every stored task entity and commits. */
  protected void deleteAll() {
    EntityManagerService service = (EntityManagerService) PortalContainer.getInstance()
                                                                         .getComponentInstanceOfType(EntityManagerService.class);
    EntityManager entityManager = service.getEntityManager();
    for (String entity : new String[] { "TaskComment", "TaskChangeLog", "TaskTask", "TaskLabel", "TaskStatus", "TaskProject" }) {
      entityManager.createQuery("SELECT e FROM " + entity + " e").getResultList().forEach(entityManager::remove);
      entityManager.flush();
    }
    RequestLifeCycle.restartTransaction();
  }
}
