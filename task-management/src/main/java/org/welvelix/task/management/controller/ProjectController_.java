/*
 * Describes every request entry point of ProjectController and builds links that call them during
 * the resource phase. Each private handler field pairs a key string with the controller method
 * found by reflection on TYPE and an ordered list of parameter descriptors. The public static
 * method beside each handler packs its arguments into an Object array in that same order and
 * passes it with the handler to Request.createResourceDispatch, which returns the Dispatch.
 * DESCRIPTOR gathers all eighteen handlers, so it must be initialised after every handler field,
 * which it is because it is declared last.
 */
package org.welvelix.task.management.controller;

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

/**
 * Holds no instance state; it has only static handlers, static dispatch factories and the
 * descriptor, so callers use it without creating an object.
 */
public class ProjectController_ {

   /**
    * The single reflection target shared by every handler: method lookups and the descriptor both
    * resolve against ProjectController.
    */
   private static final Class<ProjectController> TYPE = ProjectController.class;

   private static final ControllerHandler<Phase.Resource> openUserSelectorHandler = new ControllerHandler<Phase.Resource>("ProjectController.openUserSelector",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"openUserSelector",new Class[]{Long.class,String.class,Integer.class,String.class,String.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("id",Long.class,Long.class,Cardinality.SINGLE,null),new PhaseParameter("type",String.class,String.class,Cardinality.SINGLE,null),new PhaseParameter("page",Integer.class,Integer.class,Cardinality.SINGLE,null),new PhaseParameter("keyword",String.class,String.class,Cardinality.SINGLE,null),new PhaseParameter("filter",String.class,String.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.openUserSelector
    * @param id [Long::Single]
    * @param type [String::Single]
    * @param page [Integer::Single]
    * @param keyword [String::Single]
    * @param filter [String::Single]
    * @return <p>Dispatch(ProjectController.openUserSelector)</p>
    */
   public static Phase.Resource.Dispatch openUserSelector(java.lang.Long id,java.lang.String type,java.lang.Integer page,java.lang.String keyword,java.lang.String filter)
   {
      // The five values are stored by index in the order id, type, page, keyword, filter; this
      // method does no checks, so nulls are passed on unchanged.
      return Request.createResourceDispatch(openUserSelectorHandler,new Object[]{id,type,page,keyword,filter});
   }

   private static final ControllerHandler<Phase.Resource> projectTreeHandler = new ControllerHandler<Phase.Resource>("ProjectController.projectTree",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"projectTree",new Class[]{String.class,SecurityContext.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("space_group_id",String.class,String.class,Cardinality.SINGLE,null),new ContextualParameter("securityContext",SecurityContext.class)));

   /**
    * Handler key ProjectController.projectTree
    * @param space_group_id [String::Single]
    * @return <p>Dispatch(ProjectController.projectTree)</p>
    */
   public static Phase.Resource.Dispatch projectTree(java.lang.String space_group_id)
   {
      // One element, because the contextual SecurityContext parameter has no slot in the dispatch
      // arguments.
      return Request.createResourceDispatch(projectTreeHandler,new Object[]{space_group_id});
   }

   /**
    * Six method arguments map to five request parameters and one contextual SecurityContext. The
    * Long parentId and the Boolean calInteg are declared with matching Long and Boolean types, so
    * the handler records them with those types.
    */
   private static final ControllerHandler<Phase.Resource> createProjectHandler = new ControllerHandler<Phase.Resource>("ProjectController.createProject",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"createProject",new Class[]{String.class,String.class,String.class,Long.class,Boolean.class,SecurityContext.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("space_group_id",String.class,String.class,Cardinality.SINGLE,null),new PhaseParameter("name",String.class,String.class,Cardinality.SINGLE,null),new PhaseParameter("description",String.class,String.class,Cardinality.SINGLE,null),new PhaseParameter("parentId",Long.class,Long.class,Cardinality.SINGLE,null),new PhaseParameter("calInteg",Boolean.class,Boolean.class,Cardinality.SINGLE,null),new ContextualParameter("securityContext",SecurityContext.class)));

   /**
    * Handler key ProjectController.createProject
    * @param space_group_id [String::Single]
    * @param name [String::Single]
    * @param description [String::Single]
    * @param parentId [Long::Single]
    * @param calInteg [Boolean::Single]
    * @return <p>Dispatch(ProjectController.createProject)</p>
    */
   public static Phase.Resource.Dispatch createProject(java.lang.String space_group_id,java.lang.String name,java.lang.String description,java.lang.Long parentId,java.lang.Boolean calInteg)
   {
      // Five values in the order of the five PhaseParameters. A trailing sixth value for the
      // SecurityContext would not match any request parameter.
      return Request.createResourceDispatch(createProjectHandler,new Object[]{space_group_id,name,description,parentId,calInteg});
   }

   /**
    * Only this handler uses Cardinality.ARRAY. permissions is declared as String[] with element
    * type String, so one name carries several values; for example, passing {"a","b"} gives two
    * values under permissions.
    */
   private static final ControllerHandler<Phase.Resource> savePermissionHandler = new ControllerHandler<Phase.Resource>("ProjectController.savePermission",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"savePermission",new Class[]{Long.class,String[].class,String.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("id",Long.class,Long.class,Cardinality.SINGLE,null),new PhaseParameter("permissions",String[].class,String.class,Cardinality.ARRAY,null),new PhaseParameter("type",String.class,String.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.savePermission
    * @param id [Long::Single]
    * @param permissions [String::Array]
    * @param type [String::Single]
    * @return <p>Dispatch(ProjectController.savePermission)</p>
    */
   public static Phase.Resource.Dispatch savePermission(java.lang.Long id,java.lang.String[] permissions,java.lang.String type)
   {
      // The whole String array becomes the second element of the three-element Object array; it is
      // not spread into separate entries.
      return Request.createResourceDispatch(savePermissionHandler,new Object[]{id,permissions,type});
   }

   /**
    * Two single-valued parameters, projectId as a Long and color as a String, in the same order as
    * the Class array used for the method lookup.
    */
   private static final ControllerHandler<Phase.Resource> changeProjectColorHandler = new ControllerHandler<Phase.Resource>("ProjectController.changeProjectColor",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"changeProjectColor",new Class[]{Long.class,String.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("projectId",Long.class,Long.class,Cardinality.SINGLE,null),new PhaseParameter("color",String.class,String.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.changeProjectColor
    * @param projectId [Long::Single]
    * @param color [String::Single]
    * @return <p>Dispatch(ProjectController.changeProjectColor)</p>
    */
   public static Phase.Resource.Dispatch changeProjectColor(java.lang.Long projectId,java.lang.String color)
   {
      // Values in the order projectId, color, matching the descriptor list above.
      return Request.createResourceDispatch(changeProjectColorHandler,new Object[]{projectId,color});
   }

   /**
    * Takes a single keyword string and no contextual parameter, so the dispatch array and the
    * method signature have the same length.
    */
   private static final ControllerHandler<Phase.Resource> findPermissionHandler = new ControllerHandler<Phase.Resource>("ProjectController.findPermission",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"findPermission",new Class[]{String.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("keyword",String.class,String.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.findPermission
    * @param keyword [String::Single]
    * @return <p>Dispatch(ProjectController.findPermission)</p>
    */
   public static Phase.Resource.Dispatch findPermission(java.lang.String keyword)
   {
      // Wraps the keyword in a one-element array for the dispatch.
      return Request.createResourceDispatch(findPermissionHandler,new Object[]{keyword});
   }

   /**
    * Looks up a method that takes one Long; the request parameter name is id.
    */
   private static final ControllerHandler<Phase.Resource> openShareDialogHandler = new ControllerHandler<Phase.Resource>("ProjectController.openShareDialog",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"openShareDialog",new Class[]{Long.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("id",Long.class,Long.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.openShareDialog
    * @param id [Long::Single]
    * @return <p>Dispatch(ProjectController.openShareDialog)</p>
    */
   public static Phase.Resource.Dispatch openShareDialog(java.lang.Long id)
   {
      return Request.createResourceDispatch(openShareDialogHandler,new Object[]{id});
   }

   /**
    * parent is declared as a String here, while createProject takes parentId as a Long, so this
    * entry point receives the parent reference as text.
    */
   private static final ControllerHandler<Phase.Resource> saveProjectInfoHandler = new ControllerHandler<Phase.Resource>("ProjectController.saveProjectInfo",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"saveProjectInfo",new Class[]{Long.class,String.class,String.class,String.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("projectId",Long.class,Long.class,Cardinality.SINGLE,null),new PhaseParameter("parent",String.class,String.class,Cardinality.SINGLE,null),new PhaseParameter("name",String.class,String.class,Cardinality.SINGLE,null),new PhaseParameter("description",String.class,String.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.saveProjectInfo
    * @param projectId [Long::Single]
    * @param parent [String::Single]
    * @param name [String::Single]
    * @param description [String::Single]
    * @return <p>Dispatch(ProjectController.saveProjectInfo)</p>
    */
   public static Phase.Resource.Dispatch saveProjectInfo(java.lang.Long projectId,java.lang.String parent,java.lang.String name,java.lang.String description)
   {
      // Four values in the order projectId, parent, name, description.
      return Request.createResourceDispatch(saveProjectInfoHandler,new Object[]{projectId,parent,name,description});
   }

   /**
    * Same single Long id shape as openShareDialog and projectDetail, but bound to its own handler
    * key and method.
    */
   private static final ControllerHandler<Phase.Resource> openConfirmDeleteHandler = new ControllerHandler<Phase.Resource>("ProjectController.openConfirmDelete",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"openConfirmDelete",new Class[]{Long.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("id",Long.class,Long.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.openConfirmDelete
    * @param id [Long::Single]
    * @return <p>Dispatch(ProjectController.openConfirmDelete)</p>
    */
   public static Phase.Resource.Dispatch openConfirmDelete(java.lang.Long id)
   {
      return Request.createResourceDispatch(openConfirmDeleteHandler,new Object[]{id});
   }

   /**
    * onlyGroup is a Boolean parameter, and type is a String, the same name openUserSelector and
    * savePermission use for their own parameters.
    */
   private static final ControllerHandler<Phase.Resource> openGroupSelectorHandler = new ControllerHandler<Phase.Resource>("ProjectController.openGroupSelector",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"openGroupSelector",new Class[]{String.class,Boolean.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("type",String.class,String.class,Cardinality.SINGLE,null),new PhaseParameter("onlyGroup",Boolean.class,Boolean.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.openGroupSelector
    * @param type [String::Single]
    * @param onlyGroup [Boolean::Single]
    * @return <p>Dispatch(ProjectController.openGroupSelector)</p>
    */
   public static Phase.Resource.Dispatch openGroupSelector(java.lang.String type,java.lang.Boolean onlyGroup)
   {
      // Values in the order type, onlyGroup.
      return Request.createResourceDispatch(openGroupSelectorHandler,new Object[]{type,onlyGroup});
   }

   /**
    * The key string, the lookup name and the factory name all use getBreadCumbs exactly as
    * written. Renaming the controller method means changing all three, or the reflective lookup
    * will not find it.
    */
   private static final ControllerHandler<Phase.Resource> getBreadCumbsHandler = new ControllerHandler<Phase.Resource>("ProjectController.getBreadCumbs",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"getBreadCumbs",new Class[]{Long.class,Boolean.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("id",Long.class,Long.class,Cardinality.SINGLE,null),new PhaseParameter("isBreadcrumb",Boolean.class,Boolean.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.getBreadCumbs
    * @param id [Long::Single]
    * @param isBreadcrumb [Boolean::Single]
    * @return <p>Dispatch(ProjectController.getBreadCumbs)</p>
    */
   public static Phase.Resource.Dispatch getBreadCumbs(java.lang.Long id,java.lang.Boolean isBreadcrumb)
   {
      // Values in the order id, isBreadcrumb.
      return Request.createResourceDispatch(getBreadCumbsHandler,new Object[]{id,isBreadcrumb});
   }

   private static final ControllerHandler<Phase.Resource> cloneProjectHandler = new ControllerHandler<Phase.Resource>("ProjectController.cloneProject",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"cloneProject",new Class[]{Long.class,String.class,SecurityContext.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("id",Long.class,Long.class,Cardinality.SINGLE,null),new PhaseParameter("cloneTask",String.class,String.class,Cardinality.SINGLE,null),new ContextualParameter("securityContext",SecurityContext.class)));

   /**
    * Handler key ProjectController.cloneProject
    * @param id [Long::Single]
    * @param cloneTask [String::Single]
    * @return <p>Dispatch(ProjectController.cloneProject)</p>
    */
   public static Phase.Resource.Dispatch cloneProject(java.lang.Long id,java.lang.String cloneTask)
   {
      // Two values; the third method argument is supplied outside the dispatch.
      return Request.createResourceDispatch(cloneProjectHandler,new Object[]{id,cloneTask});
   }

   /**
    * Takes one String, msg, as its only request parameter.
    */
   private static final ControllerHandler<Phase.Resource> openWarningDialogHandler = new ControllerHandler<Phase.Resource>("ProjectController.openWarningDialog",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"openWarningDialog",new Class[]{String.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("msg",String.class,String.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.openWarningDialog
    * @param msg [String::Single]
    * @return <p>Dispatch(ProjectController.openWarningDialog)</p>
    */
   public static Phase.Resource.Dispatch openWarningDialog(java.lang.String msg)
   {
      // Wraps msg in a one-element array.
      return Request.createResourceDispatch(openWarningDialogHandler,new Object[]{msg});
   }

   private static final ControllerHandler<Phase.Resource> projectFormHandler = new ControllerHandler<Phase.Resource>("ProjectController.projectForm",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"projectForm",new Class[]{Long.class,SecurityContext.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("parentId",Long.class,Long.class,Cardinality.SINGLE,null),new ContextualParameter("securityContext",SecurityContext.class)));

   /**
    * Handler key ProjectController.projectForm
    * @param parentId [Long::Single]
    * @return <p>Dispatch(ProjectController.projectForm)</p>
    */
   public static Phase.Resource.Dispatch projectForm(java.lang.Long parentId)
   {
      // One element, for parentId.
      return Request.createResourceDispatch(projectFormHandler,new Object[]{parentId});
   }

   /**
    * keyword is a String and currentProject is a Long, both single-valued.
    */
   private static final ControllerHandler<Phase.Resource> findProjectHandler = new ControllerHandler<Phase.Resource>("ProjectController.findProject",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"findProject",new Class[]{String.class,Long.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("keyword",String.class,String.class,Cardinality.SINGLE,null),new PhaseParameter("currentProject",Long.class,Long.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.findProject
    * @param keyword [String::Single]
    * @param currentProject [Long::Single]
    * @return <p>Dispatch(ProjectController.findProject)</p>
    */
   public static Phase.Resource.Dispatch findProject(java.lang.String keyword,java.lang.Long currentProject)
   {
      // Values in the order keyword, currentProject.
      return Request.createResourceDispatch(findProjectHandler,new Object[]{keyword,currentProject});
   }

   /**
    * deleteChild is a Boolean and is carried next to projectId.
    */
   private static final ControllerHandler<Phase.Resource> deleteProjectHandler = new ControllerHandler<Phase.Resource>("ProjectController.deleteProject",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"deleteProject",new Class[]{Long.class,Boolean.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("projectId",Long.class,Long.class,Cardinality.SINGLE,null),new PhaseParameter("deleteChild",Boolean.class,Boolean.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.deleteProject
    * @param projectId [Long::Single]
    * @param deleteChild [Boolean::Single]
    * @return <p>Dispatch(ProjectController.deleteProject)</p>
    */
   public static Phase.Resource.Dispatch deleteProject(java.lang.Long projectId,java.lang.Boolean deleteChild)
   {
      // Values in the order projectId, deleteChild.
      return Request.createResourceDispatch(deleteProjectHandler,new Object[]{projectId,deleteChild});
   }

   /**
    * Takes a single Long id.
    */
   private static final ControllerHandler<Phase.Resource> projectDetailHandler = new ControllerHandler<Phase.Resource>("ProjectController.projectDetail",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"projectDetail",new Class[]{Long.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("id",Long.class,Long.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.projectDetail
    * @param id [Long::Single]
    * @return <p>Dispatch(ProjectController.projectDetail)</p>
    */
   public static Phase.Resource.Dispatch projectDetail(java.lang.Long id)
   {
      // Wraps id in a one-element array.
      return Request.createResourceDispatch(projectDetailHandler,new Object[]{id});
   }

   /**
    * Takes the same space_group_id as projectTree, but its method signature has no
    * SecurityContext, so the handler lists no contextual parameter.
    */
   private static final ControllerHandler<Phase.Resource> projectTreeAsJSONHandler = new ControllerHandler<Phase.Resource>("ProjectController.projectTreeAsJSON",Phase.RESOURCE,TYPE,Tools.safeGetMethod(TYPE,"projectTreeAsJSON",new Class[]{String.class}),java.util.Arrays.<ControlParameter>asList(new PhaseParameter("space_group_id",String.class,String.class,Cardinality.SINGLE,null)));

   /**
    * Handler key ProjectController.projectTreeAsJSON
    * @param space_group_id [String::Single]
    * @return <p>Dispatch(ProjectController.projectTreeAsJSON)</p>
    */
   public static Phase.Resource.Dispatch projectTreeAsJSON(java.lang.String space_group_id)
   {
      // One element, for space_group_id.
      return Request.createResourceDispatch(projectTreeAsJSONHandler,new Object[]{space_group_id});
   }

   /**
    * Java runs static initialisers in textual order, so by the time this line runs each handler
    * field above has already been assigned. Moving this declaration above any of them would put
    * null into the list. Every handler defined in the class must also appear here; all eighteen
    * do.
    */
   public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(TYPE,java.util.Arrays.<ControllerHandler<?>>asList(openUserSelectorHandler,projectTreeHandler,createProjectHandler,savePermissionHandler,changeProjectColorHandler,findPermissionHandler,openShareDialogHandler,saveProjectInfoHandler,openConfirmDeleteHandler,openGroupSelectorHandler,getBreadCumbsHandler,cloneProjectHandler,openWarningDialogHandler,projectFormHandler,findProjectHandler,deleteProjectHandler,projectDetailHandler,projectTreeAsJSONHandler));

}
