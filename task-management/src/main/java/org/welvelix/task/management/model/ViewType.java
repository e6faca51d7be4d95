/*
 * Maps a view name to BOARD ignoring case; anything else, including null, yields LIST.
 */
package org.welvelix.task.management.model;

public enum ViewType {

  LIST, BOARD;

  public static ViewType getViewType(String type) {
    if (BOARD.name().equalsIgnoreCase(type)) {
      return BOARD;
    }
    return LIST;
  }
}
