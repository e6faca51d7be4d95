/*
 * Combines other conditions under "and" or "or". The constructor copies the list into an
 * ArrayList, so TaskQuery.add can append to it even after starting it from an immutable List.of.
 */
package org.welvelix.task.dao.condition;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/** Its conditions joined by "and" or by "or". */
@Getter
@EqualsAndHashCode(callSuper = false)
public class AggregateCondition extends Condition {

  public static final String AND = "and";

  public static final String OR  = "or";

  private final String          type;

  private final List<Condition> conditions;

  public AggregateCondition(String type, List<Condition> conditions) {
    this.type = type;
    this.conditions = new ArrayList<>(conditions);
  }
}
