package org.welvelix.task.dto;

import java.util.Set;
import java.util.stream.Stream;

import org.welvelix.services.security.Identity;

import lombok.Data;

@Data
public class ProjectDto {
  private long        id;

  private String      name;

  private String      description;

  private String      color;

  /** Users ("john") and group roles ("manager:/spaces/x") managing the project. */
  private Set<String> manager;

  private Set<String> participator;

  private ProjectDto  parent;

  private boolean     calendarIntegrated;

  /** The users who hide the project in their project tree. */
  private Set<String> hiddenOn;

  /** Managers and participators, users or group roles, may see the project and its tasks. */
  public boolean canView(Identity identity) {
    return identity != null && Stream.concat(stream(manager), stream(participator)).anyMatch(entry -> matches(entry, identity));
  }

  /** Managers only may change the project itself. */
  public boolean canEdit(Identity identity) {
    return identity != null && stream(manager).anyMatch(entry -> matches(entry, identity));
  }

  private static Stream<String> stream(Set<String> entries) {
    return entries == null ? Stream.empty() : entries.stream();
  }

  /** "john" names a user, "manager:/spaces/x" a membership type of a group ("*" for any). */
  private static boolean matches(String entry, Identity identity) {
    int index = entry.indexOf(':');
    return index < 0 ? entry.equals(identity.getUserId())
                     : identity.isMemberOf(entry.substring(index + 1), entry.substring(0, index));
  }
}
