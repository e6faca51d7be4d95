package org.welvelix.social.core.manager;

import org.welvelix.services.organization.OrganizationService;
import org.welvelix.social.core.identity.model.Identity;
import org.welvelix.social.core.identity.model.Profile;

/** Stand-in for the platform's identity manager: the social identities of the platform's users. */
public class IdentityManager {

  public static final String           ORGANIZATION = "organization";

  private final OrganizationService    organizationService;

  public IdentityManager(OrganizationService organizationService) {
    this.organizationService = organizationService;
  }

  /** The identity of a known user, null for an unknown one. */
  public Identity getOrCreateIdentity(String providerId, String remoteId) {
    OrganizationService.User user = organizationService.getUser(remoteId);
    if (user == null) {
      return null;
    }
    Profile profile = new Profile();
    profile.setFullName(user.getFirstName() + " " + user.getLastName());
    profile.getProperties().put("username", remoteId);
    profile.getProperties().put("firstName", user.getFirstName());
    profile.getProperties().put("lastName", user.getLastName());
    profile.getProperties().put("email", user.getEmail());
    Identity identity = new Identity();
    identity.setProviderId(providerId);
    identity.setRemoteId(remoteId);
    identity.setProfile(profile);
    return identity;
  }

  public Identity getOrCreateIdentity(String providerId, String remoteId, boolean forceLoadProfile) {
    return getOrCreateIdentity(providerId, remoteId);
  }
}
