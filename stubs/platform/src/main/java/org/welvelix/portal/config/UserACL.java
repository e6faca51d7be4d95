package org.welvelix.portal.config;

import org.welvelix.services.organization.OrganizationService;
import org.welvelix.services.security.Identity;

/** Stand-in for the portal's access control: the administrators' group and users' identities. */
public class UserACL {

  private final OrganizationService organizationService;

  public UserACL(OrganizationService organizationService) {
    this.organizationService = organizationService;
  }

  public String getAdminGroups() {
    return "/platform/administrators";
  }

  /** The identity of a known user with his memberships, null for an unknown one. */
  public Identity getUserIdentity(String userName) {
    return organizationService.getUser(userName) == null ? null
                                                         : new Identity(userName, organizationService.getMemberships(userName));
  }
}
