/*
 * Describes the four request entry points of the TaskManagement controller to Juzu, and gives a
 * typed static factory that builds a dispatch to each one. Each private handler records a phase,
 * the target method looked up by name and exact parameter types, and the list of parameters it
 * binds. The matching public method passes the caller's arguments to that handler through Request,
 * and DESCRIPTOR gathers every handler for the framework. Static finals run in textual order, so
 * DESCRIPTOR must stay below the handlers; moved above them, it would capture nulls.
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

public class TaskManagement_
{

   /**
    * Class object of the controller that every handler below targets and that DESCRIPTOR
    * describes.
    */
   private static final Class<TaskManagement> TYPE = org.welvelix.task.management.controller.TaskManagement.class;

   /**
    * Action-phase handler for permalink. The classes given to safeGetMethod must match the
    * controller method's signature exactly, so retyping a controller parameter means changing both
    * that class list and the PhaseParameter entries.
    */
   private static final ControllerHandler<Phase.Action> permalinkHandler = new ControllerHandler(
      "TaskManagement.permalink",
      Phase.ACTION,
      TaskManagement_.TYPE,
      Tools.safeGetMethod(TaskManagement_.TYPE, "permalink", String.class, Long.class),
      Arrays.<ControlParameter>asList(
         new PhaseParameter(
            "space_group_id",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new PhaseParameter(
            "taskId",
            Long.class,
            Long.class,
            Cardinality.SINGLE,
            null
         )
      )
   );

   /**
    * Passes space_group_id and taskId to Request in the same order as the handler's PhaseParameter
    * list.
    */
   public static Phase.Action.Dispatch permalink(java.lang.String space_group_id, java.lang.Long taskId)
   {
      return Request.createActionDispatch(permalinkHandler, space_group_id, taskId);
   }

   /**
    * View-phase handler for index. Only space_group_id is a request parameter; securityContext is
    * a ContextualParameter, which is why the factory below takes one argument while the controller
    * method takes two.
    */
   private static final ControllerHandler<Phase.View> indexHandler = new ControllerHandler(
      "TaskManagement.index",
      Phase.VIEW,
      TaskManagement_.TYPE,
      Tools.safeGetMethod(TaskManagement_.TYPE, "index", String.class, SecurityContext.class),
      Arrays.<ControlParameter>asList(
         new PhaseParameter(
            "space_group_id",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new ContextualParameter(
            "securityContext",
            SecurityContext.class
         )
      )
   );

   public static Phase.View.Dispatch index(java.lang.String space_group_id)
   {
      return Request.createViewDispatch(indexHandler, space_group_id);
   }

   /**
    * Action handler with three string parameters, in the order space, grouping and ordering,
    * matching changeViewState(String, String, String).
    */
   private static final ControllerHandler<Phase.Action> changeViewStateHandler = new ControllerHandler(
      "TaskManagement.changeViewState",
      Phase.ACTION,
      TaskManagement_.TYPE,
      Tools.safeGetMethod(TaskManagement_.TYPE, "changeViewState", String.class, String.class, String.class),
      Arrays.<ControlParameter>asList(
         new PhaseParameter(
            "space_group_id",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new PhaseParameter(
            "groupBy",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new PhaseParameter(
            "orderBy",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
      )
   );

   public static Phase.Action.Dispatch changeViewState(java.lang.String space_group_id, java.lang.String groupBy, java.lang.String orderBy)
   {
      return Request.createActionDispatch(changeViewStateHandler, space_group_id, groupBy, orderBy);
   }

   /**
    * Action handler for createTask with four request strings followed by a contextual
    * SecurityContext, in the same order as the signature given to safeGetMethod.
    */
   private static final ControllerHandler<Phase.Action> createTaskHandler = new ControllerHandler(
      "TaskManagement.createTask",
      Phase.ACTION,
      TaskManagement_.TYPE,
      Tools.safeGetMethod(TaskManagement_.TYPE, "createTask", String.class, String.class, String.class, String.class, SecurityContext.class),
      Arrays.<ControlParameter>asList(
         new PhaseParameter(
            "space_group_id",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new PhaseParameter(
            "taskInput",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new PhaseParameter(
            "groupBy",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new PhaseParameter(
            "orderBy",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new ContextualParameter(
            "securityContext",
            SecurityContext.class
         )
      )
   );

   /**
    * Takes only the four request strings; as with index, no argument is passed for the
    * SecurityContext entry.
    */
   public static Phase.Action.Dispatch createTask(java.lang.String space_group_id, java.lang.String taskInput, java.lang.String groupBy, java.lang.String orderBy)
   {
      return Request.createActionDispatch(createTaskHandler, space_group_id, taskInput, groupBy, orderBy);
   }

   /**
    * Collects this class's handlers into the descriptor the framework reads for TaskManagement.
    */
   public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(
      TaskManagement_.TYPE,
      Arrays.asList(
         permalinkHandler
         ,
         indexHandler
         ,
         changeViewStateHandler
         ,
         createTaskHandler
      )
   );
}
