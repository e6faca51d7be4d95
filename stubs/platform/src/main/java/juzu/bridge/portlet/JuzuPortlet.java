package juzu.bridge.portlet;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.MimeResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.ResourceServingPortlet;

import org.welvelix.container.ExoContainerContext;

import juzu.Response;
import juzu.impl.plugin.application.descriptor.ApplicationDescriptor;
import juzu.impl.plugin.template.TemplateService;
import juzu.impl.request.ContextualParameter;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.Request;
import juzu.request.Phase;
import juzu.request.SecurityContext;
import juzu.template.Template;

/**
 * Stand-in for the framework's portlet bridge. It loads {@code <application>.Application} and its
 * controllers; a request names its handler by {@code juzu.op} (the VIEW handler when a render names
 * none), the handler's parameters are read from the request by name and converted to their type, a
 * SecurityContext gives the request's user. Controllers are created per request, with their
 * {@code @Inject} templates, services, and other controllers.
 */
public abstract class JuzuPortlet implements Portlet, ResourceServingPortlet {

  private final Map<String, ControllerHandler<?>> handlers = new HashMap<>();

  private TemplateService                         templateService;

  /**
   * The application's package comes from this subclass hook, while Juzu's own JuzuPortlet is used
   * as it is and reads that package from the juzu.app_name init parameter.
   */
  protected abstract String getApplicationName(PortletConfig config);

  @Override
  public void init(PortletConfig config) throws PortletException {
    try {
      Object application = Class.forName(getApplicationName(config) + ".Application").getConstructor().newInstance();
      ApplicationDescriptor descriptor = (ApplicationDescriptor) application.getClass().getMethod("getDescriptor").invoke(application);
      templateService = new TemplateService(descriptor.getCompanions());
      descriptor.getControllers().forEach(controller -> controller.getHandlers().forEach(h -> handlers.put(h.getHandle(), h)));
    } catch (ReflectiveOperationException e) {
      throw new PortletException("The application couldn't be loaded", e);
    }
  }

  @Override
  public void render(RenderRequest request, RenderResponse response) throws PortletException, IOException {
    write(response, invoke(request, response, Phase.VIEW));
  }

  @Override
  public void serveResource(ResourceRequest request, ResourceResponse response) throws PortletException, IOException {
    write(response, invoke(request, response, Phase.RESOURCE));
  }

  @Override
  public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
    Response result = invoke(request, (MimeResponse) response, Phase.ACTION);
    if (result instanceof Response.Redirect redirect) {
      response.sendRedirect(redirect.getLocation());
    } else if (result instanceof Phase.Dispatch dispatch) {
      response.setRenderParameters(dispatch.getParameters());
    } else {
      // an action that answers content, a page with a refusal say, is what the portal shows
      write((MimeResponse) response, result);
    }
  }

  @Override
  public void destroy() {
    handlers.clear();
  }

  private static void write(MimeResponse response, Response result) throws IOException {
    if (result instanceof Response.Content content) {
      response.setProperty(ResourceResponse.HTTP_STATUS_CODE, String.valueOf(content.getStatus()));
      response.setContentType(content.getMimeType());
      response.getWriter().write(content.getContent());
    }
  }

  private Response invoke(PortletRequest request, MimeResponse response, Phase phase) throws PortletException {
    Request.setResponse(response);
    String operation = request.getParameter(Request.OPERATION);
    ControllerHandler<?> handler = operation == null ? handlers.values().stream().filter(h -> h.getPhase() == Phase.VIEW).findFirst().orElse(null)
                                                     : handlers.get(operation);
    if (handler == null || handler.getPhase() != phase) {
      throw new PortletException("No " + phase.getClass().getSimpleName() + " handler " + operation);
    }
    try {
      List<ControlParameter> parameters = handler.getParameters();
      Object[] arguments = new Object[parameters.size()];
      for (int i = 0; i < arguments.length; i++) {
        ControlParameter parameter = parameters.get(i);
        arguments[i] = parameter instanceof ContextualParameter ? new SecurityContext(request.getRemoteUser())
                                                                : convert(request.getParameterValues(parameter.getName()), parameter.getType());
      }
      return (Response) handler.getMethod().invoke(create(handler.getType()), arguments);
    } catch (InvocationTargetException e) {
      throw new PortletException(handler.getHandle() + " failed", e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new PortletException(handler.getHandle() + " couldn't be called", e);
    }
  }

  /** A request value as the parameter's type: String (kept as sent), Long, Integer, Boolean (null when empty), or an array of them. */
  private static Object convert(String[] values, Class<?> type) {
    if (values == null || (!type.isArray() && type != String.class && values[0].isEmpty())) {
      return null;
    } else if (type.isArray()) {
      Class<?> component = type.getComponentType();
      Object array = java.lang.reflect.Array.newInstance(component, values.length);
      for (int i = 0; i < values.length; i++) {
        java.lang.reflect.Array.set(array, i, convert(new String[] { values[i] }, component));
      }
      return array;
    }
    return type == Long.class ? Long.valueOf(values[0])
                              : type == Integer.class ? Integer.valueOf(values[0])
                                                      : type == Boolean.class ? Boolean.valueOf(values[0]) : values[0];
  }

  private Object create(Class<?> type) throws ReflectiveOperationException {
    Constructor<?> constructor = Stream.of(type.getConstructors())
                                       .filter(c -> c.isAnnotationPresent(Inject.class))
                                       .findFirst()
                                       .orElse(type.getConstructor());
    Object controller = constructor.newInstance(Stream.of(constructor.getParameterTypes()).map(this::resolve).toArray());
    for (Field field : type.getDeclaredFields()) {
      if (field.isAnnotationPresent(Inject.class)) {
        field.setAccessible(true); // NOSONAR
        field.set(controller, resolve(field.getType()));
      }
    }
    return controller;
  }

  /** A template of the application, a service of the container, or else a new object of the type, injected. */
  private Object resolve(Class<?> type) {
    try {
      if (Template.class.isAssignableFrom(type)) {
        return type.getConstructor(TemplateService.class).newInstance(templateService);
      }
      Object service = ExoContainerContext.getService(type);
      return service == null ? create(type) : service;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("A " + type.getName() + " couldn't be created", e);
    }
  }
}
