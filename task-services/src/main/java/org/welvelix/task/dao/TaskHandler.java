/*
 * Reads tasks with JPQL built from a TaskQuery: its condition tree becomes a WHERE clause and its
 * field list an ORDER BY. Every query starts from the task and left-joins its status and that
 * status's project, so fields are mapped to the aliases t, s and p. Values never enter the JPQL
 * text; they are collected in order and bound as positional parameters. findTasks hands them to
 * queryPage, and countTasks binds them itself.
 */
package org.welvelix.task.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.task.dao.condition.AggregateCondition;
import org.welvelix.task.dao.condition.Condition;
import org.welvelix.task.dao.condition.LoggedSince;
import org.welvelix.task.dao.condition.SingleCondition;
import org.welvelix.task.domain.Task;

public class TaskHandler extends GenericDAO<Task, Long> {

  /**
   * Left joins keep tasks that have no status, and so no project; for them s and p are null.
   */
  private static final String              FROM        = " FROM TaskTask t LEFT JOIN t.status s LEFT JOIN s.project p";

  /** The entity of each alias: t the task, s its status, p its project. */
  private static final Map<String, String> ENTITIES    = Map.of("t", "TaskTask", "s", "TaskStatus", "p", "TaskProject");

  /** Fields holding several values, tested by membership. */
  private static final Set<String>         COLLECTIONS = Set.of("coworker", "manager", "participator", "labels");

  public TaskHandler(EntityManagerService entityManagerService) {
    super(entityManagerService, Task.class);
  }

  /** The task with its coworkers loaded, null when unknown. */
  public Task getTaskWithCoworkers(long id) {
    // The fetch join can repeat the task once per coworker, so only the first row is taken.
    List<Task> tasks = query("SELECT t FROM TaskTask t LEFT JOIN FETCH t.coworker WHERE t.id = ?1", id);
    return tasks.isEmpty() ? null : tasks.get(0);
  }

  /** One page of the tasks that meet the query's conditions, in its order; a negative limit means all. */
  public List<Task> findTasks(TaskQuery query, int offset, int limit) {
    List<Object> parameters = new ArrayList<>();
    String where = where(query, parameters);
    // Fields go through path(), and a leading minus sorts descending: ["-dueDate", "status.name"]
    // gives t.dueDate DESC, s.name. With no fields the highest ids come first.
    String order = query.getOrderBy().isEmpty() ? "t.id DESC"
                                                : query.getOrderBy()
                                                       .stream()
                                                       .map(field -> field.startsWith("-") ? path(field.substring(1)) + " DESC" : path(field))
                                                       .collect(Collectors.joining(", "));
    // where() filled parameters in the same order as its ?n placeholders.
    return queryPage("SELECT t" + FROM + where + " ORDER BY " + order, offset, limit, parameters.toArray());
  }

  public long countTasks(TaskQuery query) {
    List<Object> parameters = new ArrayList<>();
    // Same FROM and WHERE as findTasks, so the count covers the tasks of all pages.
    Query count = getEntityManager().createQuery("SELECT COUNT(t)" + FROM + where(query, parameters));
    // Binding starts at ?1, matching the numbers jpql() gave.
    for (int i = 0; i < parameters.size(); i++) {
      count.setParameter(i + 1, parameters.get(i));
    }
    return (Long) count.getSingleResult();
  }

  private static String where(TaskQuery query, List<Object> parameters) {
    // No condition means no WHERE, so every task is selected.
    return query.getCondition() == null ? "" : " WHERE " + jpql(query.getCondition(), parameters);
  }

  /** The JPQL of a condition; its values are added to the parameters, as ?1, ?2 ... */
  private static String jpql(Condition condition, List<Object> parameters) {
    // Members are joined with OR or AND inside parentheses, so nested groups keep their
    // precedence; each member adds its values in the order its text is written.
    if (condition instanceof AggregateCondition aggregate) {
      return aggregate.getConditions()
                      .stream()
                      .map(member -> jpql(member, parameters))
                      .collect(Collectors.joining(AggregateCondition.OR.equals(aggregate.getType()) ? " OR " : " AND ", "(", ")"));
    }
    SingleCondition<?> single = (SingleCondition<?>) condition;
    String path = path(single.getField());
    switch (single.getType()) {
    case "is_true":
      return path + " = TRUE";
    case "is_false":
      return path + " = FALSE";
    case "is_null":
      return path + " IS NULL";
    case "logged_since":
      LoggedSince logged = (LoggedSince) single.getValue();
      // Two values are added, then numbered by the list size: with three already there, the action
      // names become ?4 and since().getTime() ?5; the subquery ties to the outer task through t.
      parameters.add(logged.actionNames());
      parameters.add(logged.since().getTime());
      return "EXISTS (SELECT l.id FROM TaskChangeLog l WHERE l.task = t AND l.actionName IN ?" + (parameters.size() - 1)
          + " AND l.createdTime >= ?" + parameters.size() + ")";
    default:
      // The value is added first, so its placeholder is the list size, e.g. ?3 for the third
      // value.
      parameters.add(single.getValue());
      String parameter = "?" + parameters.size();
      // "coworker" or "labels.id": a value, or a property of a value, of a collection of the task, its status or project
      String alias = path.substring(0, 1);
      // For t.labels.id, the alias is t and the split gives [labels, id], so the test is t.id IN
      // (SELECT x.id FROM TaskTask x JOIN x.labels v WHERE v.id IN ?n). For t.coworker, v itself
      // is compared. This is IN whatever the condition type.
      String[] collection = path.substring(2).split("\\.", 2);
      if (COLLECTIONS.contains(collection[0])) {
        return alias + ".id IN (SELECT x.id FROM " + ENTITIES.get(alias) + " x JOIN x." + collection[0] + " v WHERE v"
            + (collection.length > 1 ? "." + collection[1] : "") + " IN " + parameter + ")";
      }
      // The value is bound as given: only the field is lowered, and no % is added.
      if ("like".equals(single.getType())) {
        return "LOWER(" + path + ") LIKE " + parameter;
      }
      // Any other type is looked up in this map; eq on title gives t.title = ?2.
      return path + " " + Map.of("in", "IN", "eq", "=", "lt", "<", "gt", ">", "ge", ">=").get(single.getType()) + " " + parameter;
    }
  }

  /** "status.project.id" is p.id, "status.name" s.name, other fields are the task's. */
  private static String path(String field) {
    // The longer prefix is tested first, since a status.project. field also starts with status.
    if (field.startsWith("status.project.")) {
      return "p." + field.substring("status.project.".length());
    }
    return field.startsWith("status.") ? "s." + field.substring("status.".length()) : "t." + field;
  }
}
