/*
 * Declares the resource-phase entry points of UserController for Juzu, and gives a static factory
 * for each that builds a resource dispatch from the caller's arguments. Each handler binds a
 * controller method, found by its name and exact parameter types, to a list of request parameters.
 * Where the method needs one, the list also holds a SecurityContext entry that the factory never
 * receives. DESCRIPTOR is declared after every handler, so static initialisation has built all of
 * them before it lists them.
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

public class UserController_
{

   private static final Class<UserController> TYPE = org.welvelix.task.management.controller.UserController.class;

   /**
    * usernames has SINGLE cardinality, so one value is bound; several names must arrive inside
    * that one string rather than as a repeated parameter.
    */
   private static final ControllerHandler<Phase.Resource> getDisplayNameOfUserHandler = new ControllerHandler(
      "UserController.getDisplayNameOfUser",
      Phase.RESOURCE,
      UserController_.TYPE,
      Tools.safeGetMethod(UserController_.TYPE, "getDisplayNameOfUser", String.class),
      Arrays.<ControlParameter>asList(
         new PhaseParameter(
            "usernames",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
      )
   );

   /**
    * Builds a resource dispatch, with the argument bound to usernames.
    */
   public static Phase.Resource.Dispatch getDisplayNameOfUser(java.lang.String usernames)
   {
      return Request.createResourceDispatch(getDisplayNameOfUserHandler, usernames);
   }

   /**
    * Same parameters, types and order as findUserHandler, but bound to findUsersToMention. Both
    * find their method by string name, so a rename in the controller must be repeated here.
    */
   private static final ControllerHandler<Phase.Resource> findUsersToMentionHandler = new ControllerHandler(
      "UserController.findUsersToMention",
      Phase.RESOURCE,
      UserController_.TYPE,
      Tools.safeGetMethod(UserController_.TYPE, "findUsersToMention", String.class, Long.class),
      Arrays.<ControlParameter>asList(
         new PhaseParameter(
            "query",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new PhaseParameter(
            "projectId",
            Long.class,
            Long.class,
            Cardinality.SINGLE,
            null
         )
      )
   );

   /**
    * query and projectId are passed in the order the handler lists them.
    */
   public static Phase.Resource.Dispatch findUsersToMention(java.lang.String query, java.lang.Long projectId)
   {
      return Request.createResourceDispatch(findUsersToMentionHandler, query, projectId);
   }

   private static final ControllerHandler<Phase.Resource> findUserHandler = new ControllerHandler(
      "UserController.findUser",
      Phase.RESOURCE,
      UserController_.TYPE,
      Tools.safeGetMethod(UserController_.TYPE, "findUser", String.class, Long.class),
      Arrays.<ControlParameter>asList(
         new PhaseParameter(
            "query",
            String.class,
            String.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new PhaseParameter(
            "projectId",
            Long.class,
            Long.class,
            Cardinality.SINGLE,
            null
         )
      )
   );

   public static Phase.Resource.Dispatch findUser(java.lang.String query, java.lang.Long projectId)
   {
      return Request.createResourceDispatch(findUserHandler, query, projectId);
   }

   /**
    * Has no request parameters, only a contextual SecurityContext, so the factory below takes no
    * arguments.
    */
   private static final ControllerHandler<Phase.Resource> findLabelHandler = new ControllerHandler(
      "UserController.findLabel",
      Phase.RESOURCE,
      UserController_.TYPE,
      Tools.safeGetMethod(UserController_.TYPE, "findLabel", SecurityContext.class),
      Arrays.<ControlParameter>asList(
         new ContextualParameter(
            "securityContext",
            SecurityContext.class
         )
      )
   );

   public static Phase.Resource.Dispatch findLabel()
   {
      return Request.createResourceDispatch(findLabelHandler);
   }

   /**
    * show is a Boolean request parameter, followed by a SecurityContext entry with no matching
    * factory argument.
    */
   private static final ControllerHandler<Phase.Resource> showHiddenProjectHandler = new ControllerHandler(
      "UserController.showHiddenProject",
      Phase.RESOURCE,
      UserController_.TYPE,
      Tools.safeGetMethod(UserController_.TYPE, "showHiddenProject", Boolean.class, SecurityContext.class),
      Arrays.<ControlParameter>asList(
         new PhaseParameter(
            "show",
            Boolean.class,
            Boolean.class,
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
    * Takes only show; no argument is passed for the SecurityContext entry.
    */
   public static Phase.Resource.Dispatch showHiddenProject(java.lang.Boolean show)
   {
      return Request.createResourceDispatch(showHiddenProjectHandler, show);
   }

   /**
    * Unlike showHiddenProject, this handler has no SecurityContext entry; it binds projectId as a
    * Long, then hide as a Boolean.
    */
   private static final ControllerHandler<Phase.Resource> hideProjectHandler = new ControllerHandler(
      "UserController.hideProject",
      Phase.RESOURCE,
      UserController_.TYPE,
      Tools.safeGetMethod(UserController_.TYPE, "hideProject", Long.class, Boolean.class),
      Arrays.<ControlParameter>asList(
         new PhaseParameter(
            "projectId",
            Long.class,
            Long.class,
            Cardinality.SINGLE,
            null
         )
         ,
         new PhaseParameter(
            "hide",
            Boolean.class,
            Boolean.class,
            Cardinality.SINGLE,
            null
         )
      )
   );

   public static Phase.Resource.Dispatch hideProject(java.lang.Long projectId, java.lang.Boolean hide)
   {
      return Request.createResourceDispatch(hideProjectHandler, projectId, hide);
   }

   /**
    * Hands all six handlers of this class to the framework as the UserController descriptor.
    */
   public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(
      UserController_.TYPE,
      Arrays.asList(
         getDisplayNameOfUserHandler
         ,
         findUsersToMentionHandler
         ,
         findUserHandler
         ,
         findLabelHandler
         ,
         showHiddenProjectHandler
         ,
         hideProjectHandler
      )
   );
}
