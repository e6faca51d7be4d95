/*
 * Task priorities. Task stores each one by its position in this order.
 */
package org.welvelix.task.domain;

public enum Priority {
  NONE, LOW, NORMAL, HIGH
}
