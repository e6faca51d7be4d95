package org.welvelix.services.security;

import java.util.Collection;
import java.util.List;

/** Stand-in for the platform's security identity: a user and his memberships. */
public class Identity {

  private final String                      userId;

  private final Collection<MembershipEntry> memberships;

  public Identity(String userId) {
    this(userId, List.of());
  }

  public Identity(String userId, Collection<MembershipEntry> memberships) {
    this.userId = userId;
    this.memberships = memberships;
  }

  public String getUserId() {
    return userId;
  }

  public Collection<MembershipEntry> getMemberships() {
    return memberships;
  }

  public boolean isMemberOf(String group) {
    return getMemberships().stream().anyMatch(entry -> entry.getGroup().equals(group));
  }

  /** A membership of type "*" on the group, or a required type "*", matches any type. */
  public boolean isMemberOf(String group, String membershipType) {
    return getMemberships().stream()
                           .anyMatch(entry -> entry.getGroup().equals(group)
                               && (MembershipEntry.ANY_TYPE.equals(membershipType)
                                   || MembershipEntry.ANY_TYPE.equals(entry.getMembershipType())
                                   || entry.getMembershipType().equals(membershipType)));
  }
}
