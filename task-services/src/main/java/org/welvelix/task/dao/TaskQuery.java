package org.welvelix.task.dao;

import java.util.List;

import org.welvelix.task.dao.condition.AggregateCondition;
import org.welvelix.task.dao.condition.Condition;
import org.welvelix.task.dao.condition.SingleCondition;

import lombok.Getter;
import lombok.Setter;

/**
 * The conditions the selected tasks meet, all of them, and their order.
 */
@Getter
public class TaskQuery {

  /** An "and" of the conditions added, null while none is. */
  private AggregateCondition condition;

  /** Task fields to order by, "-" first for descending; the newest first when empty. */
  @Setter
  private List<String>       orderBy = List.of();

  public void setProjectIds(List<Long> projectIds) {
    add(new SingleCondition<>("in", "status.project.id", projectIds));
  }

  public void add(Condition added) {
    if (condition == null) {
      condition = new AggregateCondition(AggregateCondition.AND, List.of(added));
    } else {
      condition.getConditions().add(added);
    }
  }
}
