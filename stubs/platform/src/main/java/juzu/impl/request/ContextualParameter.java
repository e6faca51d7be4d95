package juzu.impl.request;

/** Stand-in for the framework's parameter that the request supplies, such as its SecurityContext. */
public class ContextualParameter extends ControlParameter {

  public ContextualParameter(String name, Class<?> type) {
    super(name, type);
  }
}
