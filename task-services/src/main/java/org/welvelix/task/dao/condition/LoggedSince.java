package org.welvelix.task.dao.condition;

import java.util.Date;
import java.util.List;

/** Any of these actions written to the task's change log since the date. */
public record LoggedSince(List<String> actionNames, Date since) {
}
