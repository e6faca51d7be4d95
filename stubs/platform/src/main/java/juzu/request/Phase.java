package juzu.request;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import juzu.Response;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.PhaseParameter;
import juzu.impl.request.Request;

/** Stand-in for the framework's request phases, and the dispatches to a handler of each. */
public abstract class Phase {

  public static final Action   ACTION   = new Action();

  public static final View     VIEW     = new View();

  public static final Resource RESOURCE = new Resource();

  public static class Action extends Phase {
    public static class Dispatch extends Phase.Dispatch {
      public Dispatch(ControllerHandler<?> handler, Object[] arguments) {
        super(handler, arguments);
      }
    }
  }

  public static class View extends Phase {
    public static class Dispatch extends Phase.Dispatch {
      public Dispatch(ControllerHandler<?> handler, Object[] arguments) {
        super(handler, arguments);
      }
    }
  }

  public static class Resource extends Phase {
    public static class Dispatch extends Phase.Dispatch {
      public Dispatch(ControllerHandler<?> handler, Object[] arguments) {
        super(handler, arguments);
      }
    }
  }

  /** A call of a handler with its arguments; as a string, the URL that makes it. */
  public static class Dispatch extends Response {
    private final ControllerHandler<?> handler;

    private final Object[]             arguments;

    protected Dispatch(ControllerHandler<?> handler, Object[] arguments) {
      this.handler = handler;
      this.arguments = arguments;
    }

    public ControllerHandler<?> getHandler() {
      return handler;
    }

    /** "juzu.op", the handler, then each argument given under its parameter's name. */
    public Map<String, String[]> getParameters() {
      Map<String, String[]> parameters = new LinkedHashMap<>();
      parameters.put(Request.OPERATION, new String[] { handler.getHandle() });
      List<PhaseParameter> phaseParameters = handler.getParameters().stream().filter(PhaseParameter.class::isInstance).map(PhaseParameter.class::cast).toList();
      for (int i = 0; i < phaseParameters.size() && i < arguments.length; i++) {
        Object argument = arguments[i];
        if (argument != null) {
          parameters.put(phaseParameters.get(i).getName(),
                         (argument instanceof Object[] values ? Stream.of(values) : Stream.of(argument)).map(String::valueOf).toArray(String[]::new));
        }
      }
      return parameters;
    }

    @Override
    public String toString() {
      return Request.url(this);
    }
  }
}
