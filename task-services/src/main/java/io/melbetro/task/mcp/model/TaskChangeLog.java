/*
 * One entry of a task's change log: who did which action on what, and when; empty fields are left
 * out.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TaskChangeLog {

  private String author;

  private String action;

  private String target;

  private String date;

}
