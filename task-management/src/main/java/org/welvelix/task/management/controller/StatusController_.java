/*
 * Declares the three resource-phase handlers of StatusController for the Juzu framework and offers
 * typed static methods that build dispatches to them. Each handler names a StatusController
 * method, finds it through Tools.safeGetMethod by its exact parameter types, and lists the request
 * parameters that feed it. Each static method passes its arguments to
 * Request.createResourceDispatch in the same order as those parameters. DESCRIPTOR gathers the
 * handlers into one ControllerDescriptor.
 */
package org.welvelix.task.management.controller;

import java.util.Arrays;

import juzu.impl.common.Cardinality;
import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.PhaseParameter;
import juzu.impl.request.Request;
import juzu.request.Phase;

public class StatusController_ {
  /**
   * Every handler uses this class to look up its target method. It is declared first because
   * static fields initialize in textual order, and later initializers read it.
   */
  private static final Class<StatusController> TYPE = StatusController.class;

  /**
   * The types given to safeGetMethod must match StatusController.updateStatus exactly, Long then
   * String. The two PhaseParameters name the single-valued request parameters "id" and "name" in
   * that same order.
   */
  private static final ControllerHandler<Phase.Resource> updateStatusHandler = new ControllerHandler(
      "StatusController.updateStatus",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "updateStatus",
        Long.class, 
        String.class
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
          "name",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        )
      )
  );
  

  /**
   * Controller method StatusController.updateStatus
   */
  public static Phase.Resource.Dispatch updateStatus(Long id, String name)
  {
    // Arguments bind by position, so updateStatus(3L, "Done") sends 3 as "id" and "Done" as
    // "name".
    return Request.createResourceDispatch(updateStatusHandler, id, name);
  }
  
  /**
   * This handler has one String request parameter, "name", and a one-type lookup to match.
   */
  private static final ControllerHandler<Phase.Resource> resolveStatusNameHandler = new ControllerHandler(
      "StatusController.resolveStatusName",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "resolveStatusName",
        String.class
      ),
      Arrays.<ControlParameter>asList(
        new PhaseParameter(
          "name",
          String.class,
          String.class,
          Cardinality.SINGLE,
          null
        )
      )
  );
  

  /**
   * Controller method StatusController.resolveStatusName
   */
  public static Phase.Resource.Dispatch resolveStatusName(String name)
  {
    return Request.createResourceDispatch(resolveStatusNameHandler, name);
  }
  
  /**
   * projectId is the only input, taken as a single Long request parameter.
   */
  private static final ControllerHandler<Phase.Resource> getAllStatusHandler = new ControllerHandler(
      "StatusController.getAllStatus",
      Phase.RESOURCE,
      TYPE,
      Tools.safeGetMethod(TYPE, "getAllStatus",
        Long.class
      ),
      Arrays.<ControlParameter>asList(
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
   * Controller method StatusController.getAllStatus
   */
  public static Phase.Resource.Dispatch getAllStatus(Long projectId)
  {
    return Request.createResourceDispatch(getAllStatusHandler, projectId);
  }
  
  /**
   * This field is declared after all three handler fields, so each one is already set when the
   * list is built. A handler left out of this list is not part of the descriptor.
   */
  public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(
      TYPE,
      Arrays.<ControllerHandler<?>>asList(
        updateStatusHandler,
        resolveStatusNameHandler,
        getAllStatusHandler
      )
  );
}
