/*
 * Tests that TaskUtil.hasViewPermission judges the identity it is handed rather than the one
 * stored in the current ConversationState. Before each test, a mocked TaskService reports no
 * mentioned users and no coworkers, a mocked task created by "mary" is set up, and UserACL is
 * served through a static CommonsUtils mock. The session is bound to "root" in setUp and unbound
 * in tearDown, and the static mock has to be closed there as well.
 */
package org.welvelix.task.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.util.List;
import java.util.Set;

import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.portal.config.UserACL;
import org.welvelix.services.security.ConversationState;
import org.welvelix.services.security.Identity;
import org.welvelix.services.security.MembershipEntry;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.service.TaskService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;

public class TaskUtilViewPermissionTest {

  private static final long TASK_ID = 12L;

  private TaskService      taskService;

  private TaskDto          task;

  /**
   * Mockito's static mock stays active on this thread until it is closed, so it is kept in a field
   * for tearDown to release.
   */
  private MockedStatic<CommonsUtils> commonsUtils;

  @Before
  public void setUp() {
    taskService = mock(TaskService.class);
    // With both sets empty, neither the mention list nor the coworker list can give "john" access.
    when(taskService.getMentionedUsers(TASK_ID)).thenReturn(Set.of());
    when(taskService.getCoworker(TASK_ID)).thenReturn(Set.of());

    ProjectDto project = mock(ProjectDto.class);
    StatusDto status = mock(StatusDto.class);
    when(status.getProject()).thenReturn(project);
    task = mock(TaskDto.class);
    when(task.getId()).thenReturn(TASK_ID);
    when(task.getStatus()).thenReturn(status);
    when(task.getCreatedBy()).thenReturn("mary");

    // The user ACL is served by a mocked CommonsUtils.
    UserACL userAcl = mock(UserACL.class);
    // No checked identity is in this group, because each one built by identity() is a member of
    // "/platform/users" only.
    when(userAcl.getAdminGroups()).thenReturn("/platform/administrators");
    commonsUtils = mockStatic(CommonsUtils.class);
    commonsUtils.when(() -> CommonsUtils.getService(UserACL.class)).thenReturn(userAcl);

    // The session belongs to another user than the checked identities.
    ConversationState.setCurrent(new ConversationState(identity("root")));
  }

  @After
  public void tearDown() {
    ConversationState.setCurrent(null);
    // Without this close, the next mockStatic on CommonsUtils in the same thread would fail.
    commonsUtils.close();
  }

  @Test
  public void theViewRightReadsTheGivenIdentityNotTheConversation() {
    assertTrue(TaskUtil.hasViewPermission(taskService, task, identity("mary")));
    assertFalse(TaskUtil.hasViewPermission(taskService, task, identity("john")));
    // A null identity is expected to be refused, not replaced by the session's "root".
    assertFalse(TaskUtil.hasViewPermission(taskService, task, null));
  }

  private static Identity identity(String userId) {
    return new Identity(userId, List.of(new MembershipEntry("/platform/users", "member")));
  }

}
