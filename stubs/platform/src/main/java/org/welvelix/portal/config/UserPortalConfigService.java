package org.welvelix.portal.config;

/** Stand-in for the portal's configuration of a user: the task tools are given it and call nothing of it. */
public class UserPortalConfigService {
}
