package org.welvelix.social.core.identity.model;

import lombok.Data;

/** Stand-in for the platform's social identity of a user: its provider, the user name and the profile. */
@Data
public class Identity {
  private String  providerId;

  private String  remoteId;

  private Profile profile;
}
