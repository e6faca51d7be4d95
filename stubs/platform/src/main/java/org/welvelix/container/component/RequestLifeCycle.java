package org.welvelix.container.component;

import javax.persistence.EntityTransaction;

import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.container.PortalContainer;

/** Stand-in for the kernel's request life cycle: the thread's JPA transaction. */
public class RequestLifeCycle {

  private RequestLifeCycle() {
  }

  public static void begin(PortalContainer container) {
    ExoContainerContext.setCurrentContainer(container);
    service().startRequest();
  }

  public static void end() {
    service().endRequest();
  }

  /** Commits what the thread's transaction holds and opens a new one. */
  public static void restartTransaction() {
    EntityTransaction transaction = service().getEntityManager().getTransaction();
    if (transaction.isActive()) {
      transaction.commit();
    }
    transaction.begin();
  }

  private static EntityManagerService service() {
    return ExoContainerContext.getService(EntityManagerService.class);
  }
}
