/*
 * Checks the project handlers through resource calls made as "john", who manages "Release", or as
 * "mary" or "jack", who have no right on it. Tests assert on the returned body or status and,
 * where the answer alone would not show the effect, on what ProjectService, StatusService and
 * TaskService then hold. Several tests first add the sub-project "Launch" under "Release" through
 * launch. A status of 403 is expected for users without the needed right, and 400 for refused
 * values.
 */
package org.welvelix.task.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.welvelix.services.security.Identity;
import org.welvelix.services.security.MembershipEntry;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.service.TaskService;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * Projects: their tree, creation, detail, editing, copies, removal, sharing and search.
 */
public class ProjectPortletTest extends AbstractPortletTest {

  @Test
  public void theTreeShowsTheProjectsUnderTheirParent() throws Exception {
    launch();
    assertTrue(resource("john", "ProjectController.projectTree").body().contains(">Release<"));
    JsonNode tree = JsonMapper.shared().readTree(resource("john", "ProjectController.projectTreeAsJSON").body());
    // A single top-level entry means "Launch" appears only nested under its parent, as its first
    // child.
    assertEquals(1, tree.size());
    assertEquals("Launch", tree.get(0).path("children").get(0).path("name").asString());
    // A user who sees no project gets an empty JSON array.
    assertEquals("[]", resource("jack", "ProjectController.projectTreeAsJSON").body());
  }

  /** A sub-project of the project, created by John: its id. */
  private long launch() throws Exception {
    String created = resource("john", "ProjectController.createProject", "name", "Launch", "parentId", project.getId()).body();
    // Reads the id from the JSON body; the greedy leading ".*" makes the last "id": win, so
    // {"id":12,"name":"Launch"} gives 12.
    return Long.parseLong(created.replaceAll(".*\"id\":(\\d+).*", "$1"));
  }

  @Test
  public void projectsAreCreatedForTheUserOrTheSpaceUnderAManagedParent() throws Exception {
    // The form preselects the parent passed as "parentId".
    assertTrue(resource("john", "ProjectController.projectForm", "parentId", project.getId()).body().contains("<option value=\"" + project.getId() + "\" selected>"));
    // Without managing the parent, even a child project is refused.
    assertEquals(403, resource("mary", "ProjectController.createProject", "name", "Mine", "parentId", project.getId()).status());
    assertEquals(403, resource("jack", "ProjectController.createProject", "name", "Sales", "space_group_id", "/spaces/sales").status());
    // Only after the first call is refused does the same space creation succeed for "mary"; the
    // identity below gives her the manager membership of that space for the lookup.
    resource("mary", "ProjectController.createProject", "name", "Sales plan", "space_group_id", "/spaces/sales", "calInteg", true);
    Identity mary = new Identity("mary", List.of(new MembershipEntry("/spaces/sales", "manager")));
    ProjectDto created = service(ProjectService.class).getProjects(mary, "sales").get(0);
    // A space project gets the space's manager membership as manager, and four initial statuses.
    assertTrue(created.isCalendarIntegrated() && created.getManager().contains("manager:/spaces/sales"));
    assertEquals(4, service(StatusService.class).getStatuses(created.getId()).size());
  }

  @Test
  public void theDetailShowsThePathAndThePeople() throws Exception {
    long launch = launch();
    String detail = resource("john", "ProjectController.projectDetail", "id", launch).body();
    assertTrue(detail.contains("<p>Release</p>") && detail.contains("Managers: John Smith"));
    // The path of "Launch" holds its parent but not the project itself.
    String path = resource("john", "ProjectController.getBreadCumbs", "id", launch, "isBreadcrumb", false).body();
    assertTrue(path.contains("\"name\":\"Release\"") && !path.contains("Launch"));
    assertEquals(403, resource("mary", "ProjectController.projectDetail", "id", launch).status());
  }

  @Test
  public void theManagersRenameRecolourAndMoveTheirProjects() throws Exception {
    assertTrue(resource("john", "ProjectController.saveProjectInfo", "projectId", project.getId(), "name", "Release 2").body().contains("Release 2"));
    assertTrue(resource("john", "ProjectController.changeProjectColor", "projectId", project.getId(), "color", "#ff0000").body().contains("#ff0000"));
    assertEquals(403, resource("mary", "ProjectController.changeProjectColor", "projectId", project.getId(), "color", "#000000").status());
    // A project named as its own parent is refused.
    assertEquals(400, resource("john", "ProjectController.saveProjectInfo", "projectId", project.getId(), "parent", project.getId()).status());
    long launch = launch();
    // An empty parent moves the sub-project to the top, leaving its parent null.
    resource("john", "ProjectController.saveProjectInfo", "projectId", launch, "parent", "");
    assertNull(service(ProjectService.class).getProject(launch).getParent());
  }

  @Test
  public void aProjectIsClonedWithItsTasks() throws Exception {
    task("Ship", firstStatus, "mary");
    assertTrue(resource("john", "ProjectController.cloneProject", "id", project.getId(), "cloneTask", "true").body().contains("Copy of Release"));
    // The count of two for "mary" shows the copy kept the task's assignee.
    assertEquals(2, service(TaskService.class).countTasks(service(TaskService.class).getAssignedTasksQuery("mary", null)));
    assertEquals(403, resource("mary", "ProjectController.cloneProject", "id", project.getId(), "cloneTask", "false").status());
  }

  @Test
  public void aProjectIsDeletedWithOrWithoutItsChildren() throws Exception {
    launch();
    task("Ship", firstStatus, "john");
    // The confirmation offers a link that also deletes the children.
    assertTrue(resource("john", "ProjectController.openConfirmDelete", "id", project.getId()).body().contains("deleteChild=true"));
    assertEquals(403, resource("mary", "ProjectController.deleteProject", "projectId", project.getId()).status());
    // With deleteChild false, "Launch" is kept and shown at the top while "Release" and its task
    // are gone.
    resource("john", "ProjectController.deleteProject", "projectId", project.getId(), "deleteChild", false);
    String tree = resource("john", "ProjectController.projectTreeAsJSON").body();
    assertTrue(tree.contains("\"name\":\"Launch\"") && !tree.contains("Release"));
    assertEquals(0, service(TaskService.class).countTasks(service(TaskService.class).getAssignedTasksQuery("john", null)));
  }

  @Test
  public void theManagersShareTheirProjectWithUsersAndGroups() throws Exception {
    assertTrue(resource("john", "ProjectController.openShareDialog", "id", project.getId()).body().contains("value=\"john\""));
    // Participators are users and group memberships separated by commas.
    resource("john", "ProjectController.savePermission", "id", project.getId(), "type", "participator", "permissions", "mary,member:/spaces/sales");
    assertEquals(200, resource("mary", "TaskController.listTasks", "projectId", project.getId()).status());
    // An empty manager list is refused, while an empty participator list is accepted and withdraws
    // the access of "mary".
    assertEquals(400, resource("john", "ProjectController.savePermission", "id", project.getId(), "type", "manager", "permissions", "").status());
    resource("john", "ProjectController.savePermission", "id", project.getId(), "type", "participator", "permissions", "");
    assertEquals(403, resource("mary", "TaskController.listTasks", "projectId", project.getId()).status());
    // The keyword matches regardless of case, and the group is offered with "*" as membership.
    assertTrue(resource("john", "ProjectController.findPermission", "keyword", "SAL").body().contains("*:/spaces/sales"));
    assertTrue(resource("john", "ProjectController.openUserSelector", "id", project.getId(), "type", "manager", "keyword", "mar").body().contains("Mary Williams (mary)"));
    assertTrue(resource("john", "ProjectController.openGroupSelector", "type", "manager", "onlyGroup", false).body().contains("manager:/spaces/sales"));
  }

  @Test
  public void theProjectsAreFoundByName() throws Exception {
    assertTrue(resource("john", "ProjectController.findProject", "keyword", "rel").body().contains(">Release<"));
    assertFalse(resource("mary", "ProjectController.findProject", "keyword", "rel").body().contains("Release"));
    // The message is shown with its markup escaped.
    assertTrue(resource("john", "ProjectController.openWarningDialog", "msg", "<b>").body().contains("&lt;b&gt;"));
  }
}
