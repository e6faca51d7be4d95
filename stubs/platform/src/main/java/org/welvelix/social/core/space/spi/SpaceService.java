package org.welvelix.social.core.space.spi;

import org.welvelix.services.organization.OrganizationService;
import org.welvelix.social.core.space.model.Space;

/** Stand-in for the platform's space service, over the spaces of the platform's user data. */
public class SpaceService {

  private final OrganizationService organizationService;

  public SpaceService(OrganizationService organizationService) {
    this.organizationService = organizationService;
  }

  public Space getSpaceById(String id) {
    return organizationService.getSpaces().stream().filter(space -> space.getId().equals(id)).findFirst().orElse(null);
  }

  public Space getSpaceByGroupId(String groupId) {
    return organizationService.getSpaces().stream().filter(space -> space.getGroupId().equals(groupId)).findFirst().orElse(null);
  }
}
