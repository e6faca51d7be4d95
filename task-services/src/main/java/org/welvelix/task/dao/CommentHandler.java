/*
 * Reads task comments through the generic DAO, adding one query for the users mentioned across all
 * comments of a task.
 */
package org.welvelix.task.dao;

import java.util.HashSet;
import java.util.Set;

import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.task.domain.Comment;

public class CommentHandler extends GenericDAO<Comment, Long> {

  public CommentHandler(EntityManagerService entityManagerService) {
    super(entityManagerService, Comment.class);
  }

  /** The users mentioned in the comments of the task. */
  public Set<String> findMentionedUsersOfTask(long taskId) {
    // DISTINCT already removes repeated names; the HashSet returns them with no order, and a task
    // without comments or mentions gives an empty set.
    return new HashSet<>(getEntityManager().createQuery("SELECT DISTINCT m FROM TaskComment c JOIN c.mentionedUsers m WHERE c.task.id = ?1",
                                                        String.class)
                                           .setParameter(1, taskId)
                                           .getResultList());
  }
}
