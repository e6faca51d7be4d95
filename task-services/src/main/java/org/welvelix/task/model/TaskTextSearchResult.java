/*
 * Wraps one page of task search results with the limit applied and a flag saying whether more
 * results exist.
 */
package org.welvelix.task.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.welvelix.task.dto.TaskDto;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskTextSearchResult {
    private List<TaskDto> tasks;
    private int limit;
    private boolean hasMore;
}
