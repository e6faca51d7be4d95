package org.welvelix.task.service.impl;

import org.welvelix.social.core.identity.model.Identity;
import org.welvelix.social.core.manager.IdentityManager;
import org.welvelix.task.service.UserService;

public class UserServiceImpl implements UserService {

  private final IdentityManager identityManager;

  public UserServiceImpl(IdentityManager identityManager) {
    this.identityManager = identityManager;
  }

  @Override
  public String getDisplayName(String username) {
    Identity identity = identityManager.getOrCreateIdentity(IdentityManager.ORGANIZATION, username);
    return identity == null ? username : identity.getProfile().getFullName();
  }
}
