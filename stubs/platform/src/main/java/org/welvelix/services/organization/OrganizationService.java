package org.welvelix.services.organization;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welvelix.social.core.space.model.Space;

import lombok.Data;
import tools.jackson.databind.json.JsonMapper;

/**
 * Stand-in for the platform's organization service: users, their memberships and the spaces, read
 * once from the JSON file named by the system property {@code platform.data}; empty without it.
 */
public class OrganizationService {

  private final Directory directory;

  public OrganizationService() {
    String file = System.getProperty("platform.data");
    directory = file == null ? new Directory() : JsonMapper.shared().readValue(new File(file), Directory.class);
  }

  public List<Space> getSpaces() {
    return directory.spaces;
  }

  @Data
  public static class Directory {
    private List<User>  users  = new ArrayList<>();

    private List<Space> spaces = new ArrayList<>();
  }

  @Data
  public static class User {
    private String       userName;

    private String       firstName;

    private String       lastName;

    private String       email;

    /** "membershipType:/group" entries; space memberships come from the spaces. */
    private List<String> memberships = new ArrayList<>();
  }
}
