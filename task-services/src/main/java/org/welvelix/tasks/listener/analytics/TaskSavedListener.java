/*
 * Turns each task event into a StatisticData record of the "tasks" module and passes it to
 * AnalyticsUtils. The event's source is the task before the save, and its data is the task after.
 * computeTaskOperation walks the compared fields in a fixed order, and the first difference names
 * the operation. The user comes from the thread's conversation, and the record holds the task id
 * and the project id reached through the task's status.
 */
package org.welvelix.tasks.listener.analytics;

import java.util.Objects;

import org.welvelix.analytics.AnalyticsUtils;
import org.welvelix.analytics.StatisticData;
import org.welvelix.container.xml.InitParams;
import org.welvelix.services.listener.Event;
import org.welvelix.services.listener.Listener;
import org.welvelix.services.security.ConversationState;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;

/**
 * Records each task event under its operation: the field the change is about, or the operation
 * this listener is declared with when none or when the task is new.
 */
public class TaskSavedListener extends Listener<TaskDto, TaskDto> {

  /**
   * Operation names returned by computeTaskOperation, one per compared field or group of fields.
   */
  public static final String TASK_COMPLETED_OPERATION           = "taskCompleted";

  public static final String TASK_DESCRIPTION_CHANGED_OPERATION = "taskDescriptionChanged";

  public static final String TASK_TITLE_CHANGED_OPERATION       = "taskTitleChanged";

  public static final String TASK_DUE_DATE_CHANGED_OPERATION    = "taskDueDateChanged";

  public static final String TASK_PRIORITY_CHANGED_OPERATION    = "taskPriorityChanged";

  public static final String TASK_RANK_CHANGED_OPERATION        = "taskRankChanged";

  public static final String TASK_ASSIGNEE_CHANGED_OPERATION    = "taskAssigneeChanged";

  public static final String TASK_COWORKER_CHANGED_OPERATION    = "taskCoworderChanged";

  public static final String TASK_PROJECT_CHANGED_OPERATION     = "taskProjectChanged";

  public static final String TASK_STATUS_CHANGED_OPERATION      = "taskStatusChanged";

  public static final String TASK_DATES_CHANGED_OPERATION       = "taskDatesChanged";

  private final String       operation;

  public TaskSavedListener(InitParams params) {
    // Read once from the component's init params; it is the answer for a new task and for a save
    // in which none of the compared fields differ.
    operation = params.getValueParam("operation").getValue();
  }

  @Override
  public void onEvent(Event<TaskDto, TaskDto> event) {
    TaskDto task = event.getData();
    StatisticData data = new StatisticData();
    data.setModule("tasks");
    // A null source means the task was just created, so the configured operation is used.
    data.setOperation(computeTaskOperation(event.getSource(), task));
    ConversationState state = ConversationState.getCurrent();
    // Without a conversation on the thread, the record is credited to the task's creator.
    data.setUserId(state == null ? task.getCreatedBy() : state.getIdentity().getUserId());
    data.getParameters().put("taskId", task.getId());
    // Null when the task has no status or its status has no project.
    data.getParameters().put("projectId", projectId(task.getStatus()));
    AnalyticsUtils.addStatisticData(data);
  }

  /**
   * Only the first difference counts: a save that completes a task and also renames it reports
   * taskCompleted alone, so reordering these branches changes what is recorded.
   */
  String computeTaskOperation(TaskDto oldTask, TaskDto newTask) {
    if (oldTask == null) {
      return operation;
    } else if (oldTask.isCompleted() != newTask.isCompleted()) {
      return TASK_COMPLETED_OPERATION;
    } else if (!Objects.equals(oldTask.getDescription(), newTask.getDescription())) {
      return TASK_DESCRIPTION_CHANGED_OPERATION;
    } else if (!Objects.equals(oldTask.getTitle(), newTask.getTitle())) {
      return TASK_TITLE_CHANGED_OPERATION;
    } else if (!Objects.equals(oldTask.getDueDate(), newTask.getDueDate())) {
      return TASK_DUE_DATE_CHANGED_OPERATION;
    } else if (oldTask.getPriority() != newTask.getPriority()) {
      return TASK_PRIORITY_CHANGED_OPERATION;
    } else if (oldTask.getRank() != newTask.getRank()) {
      return TASK_RANK_CHANGED_OPERATION;
    } else if (!Objects.equals(oldTask.getAssignee(), newTask.getAssignee())) {
      return TASK_ASSIGNEE_CHANGED_OPERATION;
    } else if (!Objects.equals(oldTask.getCoworker(), newTask.getCoworker())) {
      return TASK_COWORKER_CHANGED_OPERATION;
    } else if (!Objects.equals(projectId(oldTask.getStatus()), projectId(newTask.getStatus()))) {
      return TASK_PROJECT_CHANGED_OPERATION;
    } else if (!Objects.equals(statusName(oldTask.getStatus()), statusName(newTask.getStatus()))) {
      return TASK_STATUS_CHANGED_OPERATION;
    } else if (!Objects.equals(oldTask.getStartDate(), newTask.getStartDate())
        || !Objects.equals(oldTask.getEndDate(), newTask.getEndDate())) {
      return TASK_DATES_CHANGED_OPERATION;
    }
    // Reached when only fields outside this list differ, such as the watchers.
    return operation;
  }

  private static Long projectId(StatusDto status) {
    return status == null || status.getProject() == null ? null : status.getProject().getId();
  }

  private static String statusName(StatusDto status) {
    return status == null ? null : status.getName();
  }
}
