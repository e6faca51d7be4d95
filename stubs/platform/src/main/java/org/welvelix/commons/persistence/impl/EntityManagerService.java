package org.welvelix.commons.persistence.impl;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;

/**
 * Stand-in for the platform's JPA service: one EntityManagerFactory over the persistence unit
 * {@value #PERSISTENCE_UNIT} that the add-on declares, on the H2 database whose URL is the system
 * property {@code platform.db.url} (in memory by default), and one EntityManager per thread.
 */
public class EntityManagerService {

  public static final String             PERSISTENCE_UNIT = "platform-pu";

  private final EntityManagerFactory     factory;

  private final ThreadLocal<EntityManager> current        = new ThreadLocal<>();

  public EntityManagerService() {
    factory = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT,
                                                     Map.of("javax.persistence.jdbc.url",
                                                            System.getProperty("platform.db.url",
                                                                               "jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1")));
  }

  public EntityManager getEntityManager() {
    EntityManager entityManager = current.get();
    if (entityManager == null) {
      entityManager = factory.createEntityManager();
      current.set(entityManager);
    }
    return entityManager;
  }

  /** Starts the thread's transaction. */
  public void startRequest() {
    getEntityManager().getTransaction().begin();
  }

  /** Commits the thread's transaction, or rolls it back when marked so, and closes its EntityManager. */
  public void endRequest() {
    EntityManager entityManager = current.get();
    if (entityManager != null) {
      current.remove();
      EntityTransaction transaction = entityManager.getTransaction();
      if (transaction.isActive() && transaction.getRollbackOnly()) {
        transaction.rollback();
      } else if (transaction.isActive()) {
        transaction.commit();
      }
      entityManager.close();
    }
  }
}
