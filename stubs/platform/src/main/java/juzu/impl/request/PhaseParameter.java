package juzu.impl.request;

import juzu.impl.common.Cardinality;

import lombok.Getter;

/** Stand-in for the framework's parameter that a request carries under its name, one value or an array. */
@Getter
public class PhaseParameter extends ControlParameter {

  private final Class<?>    valueType;

  private final Cardinality cardinality;

  public PhaseParameter(String name, Class<?> type, Class<?> valueType, Cardinality cardinality, String alias) {
    super(name, type);
    this.valueType = valueType;
    this.cardinality = cardinality;
  }
}
