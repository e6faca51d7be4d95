package org.welvelix.task.dao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.welvelix.commons.persistence.impl.EntityManagerService;

/**
 * The stored entities of one type, through the thread's EntityManager.
 */
public class GenericDAO<E, I> {

  private final EntityManagerService entityManagerService;

  private final Class<E>             entityType;

  public GenericDAO(EntityManagerService entityManagerService, Class<E> entityType) {
    this.entityManagerService = entityManagerService;
    this.entityType = entityType;
  }

  public E find(I id) {
    return getEntityManager().find(entityType, id);
  }

  public E create(E entity) {
    getEntityManager().persist(entity);
    return entity;
  }

  public void delete(E entity) {
    EntityManager entityManager = getEntityManager();
    entityManager.remove(entityManager.contains(entity) ? entity : entityManager.merge(entity));
  }

  /** The entities a JPQL query selects, with its positional parameters ?1, ?2 ... */
  public List<E> query(String jpql, Object... parameters) {
    return queryPage(jpql, 0, -1, parameters);
  }

  /** One page of what a JPQL query selects; a negative limit means no limit. */
  public List<E> queryPage(String jpql, int offset, int limit, Object... parameters) {
    TypedQuery<E> query = getEntityManager().createQuery(jpql, entityType);
    for (int i = 0; i < parameters.length; i++) {
      query.setParameter(i + 1, parameters[i]);
    }
    if (offset > 0) {
      query.setFirstResult(offset);
    }
    if (limit >= 0) {
      query.setMaxResults(limit);
    }
    return query.getResultList();
  }

  public EntityManager getEntityManager() {
    return entityManagerService.getEntityManager();
  }
}
