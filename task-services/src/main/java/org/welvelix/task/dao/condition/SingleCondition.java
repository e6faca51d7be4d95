package org.welvelix.task.dao.condition;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A test of one field of the task ("status.project.id" for its project): in, eq, lt, gt, ge, like,
 * is_true, is_false, is_null, or logged_since, whose value is a {@link LoggedSince}.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class SingleCondition<T> extends Condition {

  private final String type;

  private final String field;

  private final T      value;
}
