package org.welvelix.services.security;

import lombok.AllArgsConstructor;
import lombok.Data;

/** Stand-in for the platform's membership of a user: a group and a membership type ("*" for any). */
@Data
@AllArgsConstructor
public class MembershipEntry {
  public static final String ANY_TYPE = "*";

  private String             group;

  private String             membershipType;

  /** "type:group", the form permissions are written in. */
  @Override
  public String toString() {
    return membershipType + ":" + group;
  }
}
