package org.welvelix.services.organization;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.welvelix.services.security.MembershipEntry;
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

  public List<User> getUsers() {
    return directory.users;
  }

  /** The groups of the memberships and of the spaces, sorted. */
  public List<String> getGroups() {
    Set<String> groups = new TreeSet<>();
    directory.users.forEach(user -> user.getMemberships().forEach(entry -> groups.add(entry.substring(entry.indexOf(':') + 1))));
    directory.spaces.forEach(space -> groups.add(space.getGroupId()));
    return new ArrayList<>(groups);
  }

  public List<String> getMembershipTypes() {
    return List.of(MembershipEntry.ANY_TYPE, "manager", "member");
  }

  public User getUser(String userName) {
    return directory.users.stream().filter(user -> user.getUserName().equals(userName)).findFirst().orElse(null);
  }

  /** The user's own memberships, then "manager" and "member" of the spaces he manages or is member of. */
  public List<MembershipEntry> getMemberships(String userName) {
    User user = getUser(userName);
    List<MembershipEntry> memberships = new ArrayList<>();
    if (user != null) {
      user.getMemberships().forEach(entry -> memberships.add(new MembershipEntry(entry.substring(entry.indexOf(':') + 1),
                                                                                 entry.substring(0, entry.indexOf(':')))));
    }
    for (Space space : directory.spaces) {
      if (space.getManagers().contains(userName)) {
        memberships.add(new MembershipEntry(space.getGroupId(), "manager"));
      }
      if (space.getMembers().contains(userName) || space.getManagers().contains(userName)) {
        memberships.add(new MembershipEntry(space.getGroupId(), "member"));
      }
    }
    return memberships;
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

    private String       language;

    /** "dark" or "light". */
    private String       displayMode;

    /** "membershipType:/group" entries; space memberships come from the spaces. */
    private List<String> memberships = new ArrayList<>();
  }
}
