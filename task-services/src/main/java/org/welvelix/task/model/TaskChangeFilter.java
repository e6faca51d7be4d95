/*
 * Carries criteria for selecting changed tasks: cutoff dates for changes and completion, an
 * assignee, a status and a flag to hide completed tasks.
 */
package org.welvelix.task.model;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskChangeFilter {
    private Date changedSince;
    private Date completedSince;
    private String assignee;
    /**
     * Boxed, so it can be null, while hideCompleted is primitive and reads false after the no-args
     * constructor.
     */
    private Long statusId;
    private boolean hideCompleted;
}
