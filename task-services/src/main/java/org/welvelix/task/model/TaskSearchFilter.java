/*
 * Bundles the inputs of a task search: the requesting user, a search term, permissions, sort field
 * and direction, an offset and limit for paging, and optional project ids.
 */
package org.welvelix.task.model;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TaskSearchFilter {
    private String userId;
    private String term;
    private List<String> permissions;
    private String sortField;
    private String sortDirection;
    /**
     * Both are primitive ints, so with the no-args constructor they default to 0.
     */
    private int offset;
    private int limit;
    private List<Long> projectIds;

    /**
     * projectIds is not a parameter here and stays null, so callers must set it through the Lombok
     * setter.
     */
    public TaskSearchFilter(String userId, String term, List<String> permissions,
                       String sortField, String sortDirection, int offset, int limit) {
        this.userId = userId;
        this.term = term;
        this.permissions = permissions;
        this.sortField = sortField;
        this.sortDirection = sortDirection;
        this.offset = offset;
        this.limit = limit;
    }
}
