/*
 * Describes the twenty-one resource-phase handlers of TaskController for the Juzu framework and
 * offers a typed static method for each that builds a dispatch to it. Each handler names a
 * TaskController method and finds it by its exact parameter types. Its parameter list pairs
 * PhaseParameters, read from the request by name, with, in most handlers, a trailing
 * SecurityContext ContextualParameter resolved from the request context. The static methods leave
 * that contextual argument out and forward their own arguments to Request.createResourceDispatch
 * in PhaseParameter order. DESCRIPTOR, declared last, collects every handler.
 */
package org.welvelix.task.management.controller;

import java.util.Arrays;

import juzu.impl.common.Cardinality;
import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ContextualParameter;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.PhaseParameter;
import juzu.impl.request.Request;
import juzu.request.Phase;
import juzu.request.SecurityContext;

public class TaskController_ {
  /**
   * Every handler uses this class for its method lookup, so it must come before them in the static
   * initialization order.
   */
  private static final Class<TaskController> TYPE = TaskController.class;

  /**
   * Two types are looked up, Long and SecurityContext, because the target method takes both. Only
   * "taskId" is a request parameter. The SecurityContext is declared as a ContextualParameter, so
   * callers never supply it.
   */
  private static final ControllerHandler<Phase.Resource> loadAllCommentsHandler = new ControllerHandler(
      "TaskController.loadAllComments",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "loadAllComments",
        Long.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "taskId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.loadAllComments
   */
  public static Phase.Resource.Dispatch loadAllComments(Long taskId)
  {
    // The dispatch carries taskId alone. The SecurityContext listed in the handler is not one of
    // its arguments.
    return Request.createResourceDispatch(loadAllCommentsHandler, taskId);
  }
  
  /**
   * "value" uses Cardinality.ARRAY with String[] as the parameter type and String as the element
   * type, so it may carry several values under one name. "taskId" and "name" stay single-valued.
   */
  private static final ControllerHandler<Phase.Resource> saveTaskInfoHandler = new ControllerHandler(
      "TaskController.saveTaskInfo",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "saveTaskInfo",
        Long.class, 
        String.class, 
        String[].class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "taskId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "name",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "value",
          String[].class,
          String.class,
          Cardinality.ARRAY,
          null
        ),
        new ContextualParameter(
					"context",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.saveTaskInfo
   */
  public static Phase.Resource.Dispatch saveTaskInfo(Long taskId, String name, String[] value)
  {
    // For example, saveTaskInfo(5L, "title", new String[]{"a", "b"}) binds 5 to "taskId", "title"
    // to "name", and two entries to "value".
    return Request.createResourceDispatch(saveTaskInfoHandler, taskId, name, value);
  }
  
  /**
   * The lookup lists Long, Boolean and SecurityContext in the order TaskController.updateCompleted
   * declares them. If that method's signature changes without a matching change here, the lookup
   * no longer finds it.
   */
  private static final ControllerHandler<Phase.Resource> updateCompletedHandler = new ControllerHandler(
      "TaskController.updateCompleted",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "updateCompleted",
        Long.class, 
        Boolean.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "taskId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "completed",
          Boolean.class,
          Boolean.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.updateCompleted
   */
  public static Phase.Resource.Dispatch updateCompleted(Long taskId, Boolean completed)
  {
    // Arguments go by position: taskId to "taskId", completed to "completed".
    return Request.createResourceDispatch(updateCompletedHandler, taskId, completed);
  }
  
  /**
   * This handler's request parameters are "id" and "isWatched", and its contextual parameter is
   * named "context" instead of "securityContext". Each name belongs to this handler's own
   * parameter list.
   */
  private static final ControllerHandler<Phase.Resource> watchUnwatchHandler = new ControllerHandler(
      "TaskController.watchUnwatch",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "watchUnwatch",
        Long.class, 
        Boolean.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "id",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "isWatched",
          Boolean.class,
          Boolean.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"context",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.watchUnwatch
   */
  public static Phase.Resource.Dispatch watchUnwatch(Long id, Boolean isWatched)
  {
    // Arguments go by position: id to "id", isWatched to "isWatched".
    return Request.createResourceDispatch(watchUnwatchHandler, id, isWatched);
  }
  
  /**
   * No ContextualParameter is declared here, so the lookup uses Long alone and the target method
   * receives no SecurityContext.
   */
  private static final ControllerHandler<Phase.Resource> openConfirmDeleteCommentHandler = new ControllerHandler(
      "TaskController.openConfirmDeleteComment",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "openConfirmDeleteComment",
        Long.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "id",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        )
      )
  );
  

  /**
   * Controller method TaskController.openConfirmDeleteComment
   */
  public static Phase.Resource.Dispatch openConfirmDeleteComment(Long id)
  {
    return Request.createResourceDispatch(openConfirmDeleteCommentHandler, id);
  }
  
  /**
   * The single request parameter is "commentId", and the lookup has one Long type with no
   * SecurityContext.
   */
  private static final ControllerHandler<Phase.Resource> deleteCommentHandler = new ControllerHandler(
      "TaskController.deleteComment",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "deleteComment",
        Long.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "commentId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        )
      )
  );
  

  /**
   * Controller method TaskController.deleteComment
   */
  public static Phase.Resource.Dispatch deleteComment(Long commentId)
  {
    return Request.createResourceDispatch(deleteCommentHandler, commentId);
  }
  
  /**
   * Seven request parameters plus a SecurityContext give eight lookup types in matching order.
   * "orders" is an ARRAY with Long[] as the parameter type and Long as the element type. The other
   * six are single values.
   */
  private static final ControllerHandler<Phase.Resource> saveDragAndDropTaskHandler = new ControllerHandler(
      "TaskController.saveDragAndDropTask",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "saveDragAndDropTask",
        Long.class, 
        Long.class, 
        String.class, 
        String.class, 
        String.class, 
        Boolean.class, 
        Long[].class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "taskId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "newStatusId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "groupBy",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "oldGroup",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "newGroup",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "needUpdateOrder",
          Boolean.class,
          Boolean.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "orders",
          Long[].class,
          Long.class,
          Cardinality.ARRAY,
          null
        ),
        new ContextualParameter(
					"context",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.saveDragAndDropTask
   */
  public static Phase.Resource.Dispatch saveDragAndDropTask(Long taskId, Long newStatusId, String groupBy, String oldGroup, String newGroup, Boolean needUpdateOrder, Long[] orders)
  {
    // The seven arguments bind by position. For example, orders new Long[]{4L, 2L} sends two Long
    // values under "orders".
    return Request.createResourceDispatch(saveDragAndDropTaskHandler, taskId, newStatusId, groupBy, oldGroup, newGroup, needUpdateOrder, orders);
  }
  
  /**
   * The handler has eight single-valued request parameters in this order: two Strings, two Longs,
   * then four Strings. A SecurityContext follows, so the lookup has nine types. The first
   * parameter name, space_group_id, keeps its underscore form.
   */
  private static final ControllerHandler<Phase.Resource> createTaskInListViewHandler = new ControllerHandler(
      "TaskController.createTaskInListView",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "createTaskInListView",
        String.class, 
        String.class, 
        Long.class, 
        Long.class, 
        String.class, 
        String.class, 
        String.class, 
        String.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "space_group_id",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "taskTitle",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "projectId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "statusId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "assignee",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "viewType",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "groupBy",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "orderBy",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.createTaskInListView
   */
  public static Phase.Resource.Dispatch createTaskInListView(String space_group_id, String taskTitle, Long projectId, Long statusId, String assignee, String viewType, String groupBy, String orderBy)
  {
    // The eight arguments follow the PhaseParameter order exactly, from space_group_id through
    // orderBy.
    return Request.createResourceDispatch(createTaskInListViewHandler, space_group_id, taskTitle, projectId, statusId, assignee, viewType, groupBy, orderBy);
  }
  
  /**
   * The request parameters are projectId and labelId as Long, then taskInput and filter as String,
   * each single-valued. The trailing SecurityContext brings the lookup to five types.
   */
  private static final ControllerHandler<Phase.Resource> createTaskHandler = new ControllerHandler(
      "TaskController.createTask",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "createTask",
        Long.class, 
        Long.class, 
        String.class, 
        String.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "projectId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "labelId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "taskInput",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "filter",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.createTask
   */
  public static Phase.Resource.Dispatch createTask(Long projectId, Long labelId, String taskInput, String filter)
  {
    // Four positional arguments: projectId, labelId, taskInput, filter.
    return Request.createResourceDispatch(createTaskHandler, projectId, labelId, taskInput, filter);
  }
  
  /**
   * The handler reads "taskId" from the request and takes a SecurityContext from the context, so
   * it has a two-type lookup.
   */
  private static final ControllerHandler<Phase.Resource> findLabelByTaskHandler = new ControllerHandler(
      "TaskController.findLabelByTask",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "findLabelByTask",
        Long.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "taskId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.findLabelByTask
   */
  public static Phase.Resource.Dispatch findLabelByTask(Long taskId)
  {
    return Request.createResourceDispatch(findLabelByTaskHandler, taskId);
  }
  
  /**
   * The request parameters are "id" (Long) and "loadAllComment" (Boolean), followed by a
   * SecurityContext.
   */
  private static final ControllerHandler<Phase.Resource> renderTaskCommentsHandler = new ControllerHandler(
      "TaskController.renderTaskComments",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "renderTaskComments",
        Long.class, 
        Boolean.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "id",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "loadAllComment",
          Boolean.class,
          Boolean.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.renderTaskComments
   */
  public static Phase.Resource.Dispatch renderTaskComments(Long id, Boolean loadAllComment)
  {
    return Request.createResourceDispatch(renderTaskCommentsHandler, id, loadAllComment);
  }
  
  /**
   * There is one Long request parameter, "id", and no ContextualParameter.
   */
  private static final ControllerHandler<Phase.Resource> openConfirmDeleteTaskHandler = new ControllerHandler(
      "TaskController.openConfirmDeleteTask",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "openConfirmDeleteTask",
        Long.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "id",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        )
      )
  );
  

  /**
   * Controller method TaskController.openConfirmDeleteTask
   */
  public static Phase.Resource.Dispatch openConfirmDeleteTask(Long id)
  {
    return Request.createResourceDispatch(openConfirmDeleteTaskHandler, id);
  }
  
  /**
   * This handler has the same shape as openConfirmDeleteTask, with one Long "id" and no
   * SecurityContext. Only the target method name differs.
   */
  private static final ControllerHandler<Phase.Resource> openConfirmCloneTaskHandler = new ControllerHandler(
      "TaskController.openConfirmCloneTask",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "openConfirmCloneTask",
        Long.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "id",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        )
      )
  );
  

  /**
   * Controller method TaskController.openConfirmCloneTask
   */
  public static Phase.Resource.Dispatch openConfirmCloneTask(Long id)
  {
    return Request.createResourceDispatch(openConfirmCloneTaskHandler, id);
  }
  
  /**
   * The request parameters space_group_id and name are Strings and projectId is a Long, followed
   * by a SecurityContext. The lookup lists these four types in that order.
   */
  private static final ControllerHandler<Phase.Resource> createStatusHandler = new ControllerHandler(
      "TaskController.createStatus",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "createStatus",
        String.class, 
        String.class, 
        Long.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "space_group_id",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "name",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "projectId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );

  /**
   * Controller method TaskController.createStatus
   */
  public static Phase.Resource.Dispatch createStatus(String space_group_id, String name, Long projectId)
  {
    // Arguments go by position: space_group_id, name, then projectId.
    return Request.createResourceDispatch(createStatusHandler, space_group_id, name, projectId);
  }
  
  /**
   * The request parameter is "id". The contextual parameter is named "context", as it is in
   * watchUnwatch.
   */
  private static final ControllerHandler<Phase.Resource> deleteHandler = new ControllerHandler(
      "TaskController.delete",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "delete",
        Long.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "id",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"context",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.delete
   */
  public static Phase.Resource.Dispatch delete(Long id)
  {
    return Request.createResourceDispatch(deleteHandler, id);
  }
  
  /**
   * The handler reads "id" from the request and takes a SecurityContext named "securityContext"
   * from the context.
   */
  private static final ControllerHandler<Phase.Resource> detailHandler = new ControllerHandler(
      "TaskController.detail",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "detail",
        Long.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "id",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );

  /**
   * Controller method TaskController.detail
   */
  public static Phase.Resource.Dispatch detail(Long id)
  {
    return Request.createResourceDispatch(detailHandler, id);
  }
  
  /**
   * The request parameters are taskId, comment and parentCommentId, with Long, String and Long
   * types, followed by a SecurityContext. The lookup therefore lists four types.
   */
  private static final ControllerHandler<Phase.Resource> commentHandler = new ControllerHandler(
      "TaskController.comment",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "comment",
        Long.class, 
        String.class, 
        Long.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "taskId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "comment",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "parentCommentId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.comment
   */
  public static Phase.Resource.Dispatch comment(Long taskId, String comment, Long parentCommentId)
  {
    // parentCommentId is the third positional argument and binds to "parentCommentId".
    return Request.createResourceDispatch(commentHandler, taskId, comment, parentCommentId);
  }
  
  /**
   * There is one Long request parameter, "taskId", plus a SecurityContext.
   */
  private static final ControllerHandler<Phase.Resource> renderTaskLogsHandler = new ControllerHandler(
      "TaskController.renderTaskLogs",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "renderTaskLogs",
        Long.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "taskId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.renderTaskLogs
   */
  public static Phase.Resource.Dispatch renderTaskLogs(Long taskId)
  {
    return Request.createResourceDispatch(renderTaskLogsHandler, taskId);
  }
  
  /**
   * statusId is declared as a Long here, while listTasks takes its statusId as a String.
   */
  private static final ControllerHandler<Phase.Resource> removeStatusHandler = new ControllerHandler(
      "TaskController.removeStatus",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "removeStatus",
        String.class, 
        Long.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "space_group_id",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "statusId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.removeStatus
   */
  public static Phase.Resource.Dispatch removeStatus(String space_group_id, Long statusId)
  {
    return Request.createResourceDispatch(removeStatusHandler, space_group_id, statusId);
  }
  
  /**
   * Fifteen single-valued request parameters plus a SecurityContext give sixteen lookup types,
   * lined up one-to-one with the parameter list. statusId is a String here, and page is an
   * Integer.
   */
  private static final ControllerHandler<Phase.Resource> listTasksHandler = new ControllerHandler(
      "TaskController.listTasks",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "listTasks",
        String.class, 
        Long.class, 
        Long.class, 
        String.class, 
        String.class, 
        String.class, 
        String.class, 
        String.class, 
        Boolean.class, 
        String.class, 
        String.class, 
        String.class, 
        String.class, 
        String.class, 
        Integer.class, 
        SecurityContext.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "space_group_id",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "projectId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "labelId",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "filterLabelIds",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "statusId",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "dueDate",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "priority",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "assignee",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "showCompleted",
          Boolean.class,
          Boolean.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "keyword",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "groupBy",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "orderBy",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "dueCategory",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "viewType",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        ),
        new PhaseParameter(
          "page",
          Integer.class,
          Integer.class,
          Cardinality.SINGLE,
          null
        ),
        new ContextualParameter(
					"securityContext",
					SecurityContext.class
				)
      )
  );
  

  /**
   * Controller method TaskController.listTasks
   */
  public static Phase.Resource.Dispatch listTasks(String space_group_id, Long projectId, Long labelId, String filterLabelIds, String statusId, String dueDate, String priority, String assignee, Boolean showCompleted, String keyword, String groupBy, String orderBy, String dueCategory, String viewType, Integer page)
  {
    // All fifteen arguments go in declaration order. Swapping two String arguments, such as
    // keyword and groupBy, would compile but send each value under the other's name.
    return Request.createResourceDispatch(listTasksHandler, space_group_id, projectId, labelId, filterLabelIds, statusId, dueDate, priority, assignee, showCompleted, keyword, groupBy, orderBy, dueCategory, viewType, page);
  }
  
  /**
   * There is one Long request parameter, "id", and no ContextualParameter, so the lookup uses Long
   * alone.
   */
  private static final ControllerHandler<Phase.Resource> cloneHandler = new ControllerHandler(
      "TaskController.clone",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "clone",
        Long.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "id",
          Long.class,
          Long.class,
          Cardinality.SINGLE,
          null
        )
      )
  );
  

  /**
   * Controller method TaskController.clone
   */
  public static Phase.Resource.Dispatch clone(Long id)
  {
    return Request.createResourceDispatch(cloneHandler, id);
  }
  
  /**
   * The list holds all twenty-one handler fields. This field is declared after them, so none of
   * them is null when the list is built. A handler omitted from this list is not part of the
   * descriptor.
   */
  public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(
      TYPE,
      Arrays.<ControllerHandler<?>>asList(
        loadAllCommentsHandler,
        saveTaskInfoHandler,
        updateCompletedHandler,
        watchUnwatchHandler,
        openConfirmDeleteCommentHandler,
        deleteCommentHandler,
        saveDragAndDropTaskHandler,
        createTaskInListViewHandler,
        createTaskHandler,
        findLabelByTaskHandler,
        renderTaskCommentsHandler,
        openConfirmDeleteTaskHandler,
        openConfirmCloneTaskHandler,
        createStatusHandler,
        deleteHandler,
        detailHandler,
        commentHandler,
        renderTaskLogsHandler,
        removeStatusHandler,
        listTasksHandler,
        cloneHandler
      )
  );
}
