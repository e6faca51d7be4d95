/*
 * Finds users by name and gives their display names, reading users from the organization service
 * and profiles from the identity manager.
 */
package org.welvelix.task.service.impl;

import java.util.List;
import java.util.Locale;

import org.welvelix.services.organization.OrganizationService;
import org.welvelix.social.core.identity.model.Identity;
import org.welvelix.social.core.manager.IdentityManager;
import org.welvelix.task.service.UserService;

public class UserServiceImpl implements UserService {

  private final IdentityManager     identityManager;

  private final OrganizationService organizationService;

  public UserServiceImpl(IdentityManager identityManager, OrganizationService organizationService) {
    this.identityManager = identityManager;
    this.organizationService = organizationService;
  }

  @Override
  public List<String> findUsers(String text) {
    // Matching is a case-insensitive substring test over the username, first name and last name
    // joined by spaces, so a search can span first and last name. Null or blank text matches every
    // user. Results are usernames, sorted.
    String search = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    return organizationService.getUsers()
                              .stream()
                              .filter(user -> (user.getUserName() + " " + user.getFirstName() + " " + user.getLastName()).toLowerCase(Locale.ROOT)
                                                                                                                        .contains(search))
                              .map(OrganizationService.User::getUserName)
                              .sorted()
                              .toList();
  }

  @Override
  public String getDisplayName(String username) {
    Identity identity = identityManager.getOrCreateIdentity(IdentityManager.ORGANIZATION, username);
    // Without an identity, the username itself is shown.
    return identity == null ? username : identity.getProfile().getFullName();
  }
}
