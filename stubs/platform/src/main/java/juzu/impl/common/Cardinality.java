package juzu.impl.common;

/** Stand-in for the framework's number of values of a request parameter. */
public enum Cardinality {
  SINGLE, ARRAY
}
