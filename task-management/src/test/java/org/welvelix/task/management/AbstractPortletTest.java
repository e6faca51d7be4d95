/*
 * Runs the portlet's render, action and resource phases inside the running portal container.
 * Requests, responses and URLs are dynamic proxies that answer only the methods listed for them.
 * Before each test a request life cycle begins and a project named "Release", managed by "john",
 * is created with its initial statuses. After each test every comment, change log, task, label,
 * status and project is removed, and the life cycle ends. call fills the parameters, sets the
 * current user, dispatches on the phase and gathers the status, written body and location into an
 * Answer.
 */
package org.welvelix.task.management;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.ResourceURL;

import org.junit.After;
import org.junit.Before;
import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.component.RequestLifeCycle;
import org.welvelix.portal.config.UserACL;
import org.welvelix.services.security.ConversationState;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.service.TaskService;

/**
 * Calls the portlet as a portal does, in a request of the real container: John manages the
 * project "Release", Mary and Jack have no right on it.
 */
public abstract class AbstractPortletTest {

  /**
   * The one container of the test run; service looks every component up in it.
   */
  protected static final PortalContainer CONTAINER = PortalContainer.getInstance();

  /**
   * Static, so one portlet is created and initialised for the tests of every subclass;
   * createProject builds it only while this is still null.
   */
  private static ManagementPortlet       portlet;

  /**
   * Rebuilt before each test and replaced by what createProject returns, so it carries the stored
   * id that tests pass as "projectId".
   */
  protected ProjectDto                   project;

  /**
   * The first of the statuses createInitialStatuses returns for the project; tests create their
   * tasks in it.
   */
  protected StatusDto                    firstStatus;

  /** What the portlet answered: a status, a body, and the location an action leads to. */
  protected record Answer(int status, String body, String location) {
  }

  /**
   * The PortletConfig proxy answers no method, so any call the portlet makes on it throws
   * UnsupportedOperationException; the life cycle begun here is ended in deleteAll.
   */
  @Before
  public void createProject() throws Exception {
    if (portlet == null) {
      portlet = new ManagementPortlet();
      portlet.init(proxy(Map.of(), PortletConfig.class));
    }
    RequestLifeCycle.begin(CONTAINER);
    project = new ProjectDto();
    project.setName("Release");
    project.setManager(Set.of("john"));
    project = service(ProjectService.class).createProject(project);
    firstStatus = service(StatusService.class).createInitialStatuses(project).get(0);
  }

  @After
  public void deleteAll() {
    EntityManager entityManager = service(EntityManagerService.class).getEntityManager();
    // Entities that may refer to others are removed before those they refer to, projects last; the
    // flush after each type sends its removals to the database before the next query.
    for (String entity : new String[] { "TaskComment", "TaskChangeLog", "TaskTask", "TaskLabel", "TaskStatus", "TaskProject" }) {
      entityManager.createQuery("SELECT e FROM " + entity + " e").getResultList().forEach(entityManager::remove);
      entityManager.flush();
    }
    // Clears the user that call set, so no identity carries into the next test.
    ConversationState.setCurrent(null);
    RequestLifeCycle.end();
  }

  protected TaskDto task(String title, StatusDto status, String assignee) {
    TaskDto task = new TaskDto();
    task.setTitle(title);
    task.setStatus(status);
    task.setAssignee(assignee);
    task.setCreatedBy("john");
    return service(TaskService.class).createTask(task);
  }

  protected <T> T service(Class<T> type) {
    // type.cast lets a null result pass, so a type with no registered component yields null.
    return type.cast(CONTAINER.getComponentInstanceOfType(type));
  }

  /** A request of the phase for the user: the handler named, then names and values. */
  protected Answer call(String phase, String user, String operation, Object... parameters) throws Exception {
    // Insertion order is kept, and every value is a one-element array, the form getParameterValues
    // returns.
    Map<String, String[]> values = new LinkedHashMap<>();
    // A null operation sends no "juzu.op"; the render calls use it to get the default page.
    if (operation != null) {
      values.put("juzu.op", new String[] { operation });
    }
    // Names and values alternate and values go through String.valueOf, so a long 7 is sent as "7"
    // and true as "true"; an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < parameters.length; i += 2) {
      values.put((String) parameters[i], new String[] { String.valueOf(parameters[i + 1]) });
    }
    ConversationState.setCurrent(new ConversationState(service(UserACL.class).getUserIdentity(user)));
    StringWriter body = new StringWriter();
    // The status stays "200" unless the portlet sets a property; the HashMap copy is needed
    // because Map.of is immutable.
    Map<String, Object> result = new HashMap<>(Map.of("status", "200"));
    // One proxy implements all three request types, so the casts in the switch hold for any phase.
    Object request = proxy(Map.of("getParameter", a -> values.containsKey(a[0]) ? values.get(a[0])[0] : null,
                                  "getParameterValues", a -> values.get(a[0]),
                                  "getRemoteUser", a -> user),
                           RenderRequest.class, ResourceRequest.class, ActionRequest.class);
    // setRenderParameters records the map as a render URL, so {juzu.op=[TaskManagement.index]}
    // becomes the location "render?juzu.op=TaskManagement.index"; each setProperty stores its
    // value as the status read below.
    Object response = proxy(Map.of("getWriter", a -> new PrintWriter(body, true),
                                   "setContentType", a -> a[0],
                                   "setProperty", a -> result.put("status", a[1]),
                                   "sendRedirect", a -> result.put("location", a[0]),
                                   "setRenderParameters", a -> result.put("location", url("render", new LinkedHashMap<Object, Object>((Map<?, ?>) a[0])).toString()),
                                   "createRenderURL", a -> url("render", new LinkedHashMap<>()),
                                   "createActionURL", a -> url("action", new LinkedHashMap<>()),
                                   "createResourceURL", a -> url("resource", new LinkedHashMap<>())),
                            RenderResponse.class, ResourceResponse.class, ActionResponse.class);
    switch (phase) {
    case "resource" -> portlet.serveResource((ResourceRequest) request, (ResourceResponse) response);
    case "action" -> portlet.processAction((ActionRequest) request, (ActionResponse) response);
    default -> portlet.render((RenderRequest) request, (RenderResponse) response);
    }
    // The location stays null when the portlet neither redirects nor sets render parameters.
    return new Answer(Integer.parseInt((String) result.get("status")), body.toString(), (String) result.get("location"));
  }

  protected Answer resource(String user, String operation, Object... parameters) throws Exception {
    return call("resource", user, operation, parameters);
  }

  /** A URL as "phase?name=value&amp;...", its parameters set one by one. */
  private static Object url(String phase, Map<Object, Object> parameters) {
    // A String[] is stored as it is and a single String is wrapped; setting "id" to "7" and then
    // "x" to {"a","b"} prints "resource?id=7&x=a,b".
    Function<Object[], Object> set = a -> parameters.put(a[0], a[1] instanceof String[] array ? array : new String[] { (String) a[1] });
    Function<Object[], Object> text = a -> phase + "?" + parameters.entrySet()
                                                                 .stream()
                                                                 .map(e -> e.getKey() + "=" + String.join(",", (String[]) e.getValue()))
                                                                 .collect(Collectors.joining("&"));
    return proxy(Map.of("setParameter", set, "toString", text), PortletURL.class, ResourceURL.class);
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Map<String, Function<Object[], Object>> methods, Class<?>... types) {
    // Methods are matched by name alone, so overloads share one answer, and toString is routed
    // here too; arguments is null for methods without parameters, which those answers never read.
    return (T) Proxy.newProxyInstance(AbstractPortletTest.class.getClassLoader(), types, (target, method, arguments) -> {
      Function<Object[], Object> answer = methods.get(method.getName());
      if (answer == null) {
        throw new UnsupportedOperationException(method.getName());
      }
      return answer.apply(arguments);
    });
  }
}
