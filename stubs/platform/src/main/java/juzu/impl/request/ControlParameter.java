package juzu.impl.request;

import lombok.Getter;

/** Stand-in for the framework's parameter of a controller method. */
@Getter
public abstract class ControlParameter {

  private final String   name;

  private final Class<?> type;

  protected ControlParameter(String name, Class<?> type) {
    this.name = name;
    this.type = type;
  }
}
