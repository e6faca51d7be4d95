package juzu.impl.request;

import java.lang.reflect.Method;
import java.util.List;

import juzu.request.Phase;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the framework's handler: a controller method, its phase and its parameters. */
@Getter
@AllArgsConstructor
public class ControllerHandler<P extends Phase> {

  private final String                 handle;

  private final P                      phase;

  private final Class<?>               type;

  private final Method                 method;

  private final List<ControlParameter> parameters;
}
