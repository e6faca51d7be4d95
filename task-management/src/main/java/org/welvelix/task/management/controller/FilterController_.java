/*
 * Registers FilterController's toggleFilter method as a resource-phase handler and offers a static
 * builder that creates dispatches to it.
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

public class FilterController_ {

	private static final Class<FilterController> TYPE = FilterController.class;
	/**
	 * Binds the single-valued request parameters projectId, labelId and dueCategory to
	 * toggleFilter's first three arguments by position, while the SecurityContext argument comes
	 * from the request context instead of from parameters.
	 */
	private static final ControllerHandler<Phase.Resource> toggleFilterHandler = new ControllerHandler("FilterController.toggleFilter", Phase.RESOURCE, TYPE, Tools.safeGetMethod(TYPE, "toggleFilter", new Class[]{Long.class, Long.class, String.class, SecurityContext.class}), Arrays.asList(new ControlParameter[]{new PhaseParameter("projectId", Long.class, Long.class, Cardinality.SINGLE, null), new PhaseParameter("labelId", Long.class, Long.class, Cardinality.SINGLE, null), new PhaseParameter("dueCategory", String.class, String.class, Cardinality.SINGLE, null), new ContextualParameter("securityContext", SecurityContext.class)}));

	/**
	 * Values must follow the handler's parameter order, and the security context is not passed
	 * here.
	 */
	public static Phase.Resource.Dispatch toggleFilter(Long projectId, Long labelId, String dueCategory) {
		return Request.createResourceDispatch(toggleFilterHandler, new Object[]{projectId, labelId, dueCategory});
	}

	/**
	 * Describes the controller through its one handler.
	 */
	public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(TYPE, Arrays.asList(new ControllerHandler[]{toggleFilterHandler}));

}
