package org.welvelix.portal.branding;

import java.util.HashMap;
import java.util.Map;

import org.welvelix.services.organization.OrganizationService;

/** Stand-in for the portal's branding: a light and a dark mail palette, and each user's display mode. */
public class BrandingService {

  private final OrganizationService organizationService;

  public BrandingService(OrganizationService organizationService) {
    this.organizationService = organizationService;
  }

  /** "dark" or "light", as the user's data says; light by default. */
  public String getDisplayMode(String userName) {
    OrganizationService.User user = organizationService.getUser(userName);
    return user != null && "dark".equals(user.getDisplayMode()) ? "dark" : "light";
  }

  /** The mail colours of a mode, a new map each time. */
  public Map<String, String> getMailPalette(boolean dark) {
    String[] colours = dark ? new String[] { "#1E2328", "#14181B", "#E6EAEE", "#9AA4AD", "#5FA9AC", "#3A4148", "#3F8487" }
                            : new String[] { "#ffffff", "#f9f9f9", "#333333", "#999999", "#2f5e92", "#d8d8d8", "#567ab6" };
    String[] names = { "surface", "background", "text", "secondaryText", "link", "border", "primary" };
    Map<String, String> palette = new HashMap<>();
    for (int i = 0; i < names.length; i++) {
      palette.put(names[i], colours[i]);
    }
    return palette;
  }
}
