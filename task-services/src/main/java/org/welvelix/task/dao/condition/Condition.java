package org.welvelix.task.dao.condition;

/** A condition on the tasks a query selects. */
public abstract class Condition {
}
