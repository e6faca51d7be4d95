package io.melbetro.task.analytics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvelix.tasks.listener.analytics.TaskSavedListener;
import org.junit.Assert;
import org.junit.Test;

import tools.jackson.databind.ObjectMapper;

/**
 * Holds the collaborative activity declaration in line with the task
 * operations:
 *
 * <ul>
 * <li>every operation named in the listener is counted, except the rank
 *     change</li>
 * <li>the listener's names are read from the listener itself</li>
 * <li>the declaration file must be found on the class path</li>
 * </ul>
 */
public class CollaborativeActivityDeclarationTest {

  private static final String DECLARATION_FILE = "analytics-collaborative-activities.json";

  @Test
  @SuppressWarnings("unchecked")
  public void theDeclarationCountsEveryTaskActionButTheRankAndTheLabels() throws IOException, IllegalAccessException {
    Map<String, Object> declaration;
    // The name has no leading slash because the class loader resolves it from the class path root.
    // A missing file gives a null stream, and the next assertion reports that before the parser is
    // reached.
    try (InputStream content = getClass().getClassLoader().getResourceAsStream(DECLARATION_FILE)) {
      Assert.assertNotNull("the declaration ships at the root of task-services, which lands in /lib",
                           content);
      declaration = new ObjectMapper().readValue(content, Map.class);
    }

    Assert.assertEquals(List.of("tasks"), declaration.get("modules"));

    // The listener's operation names are read by reflection, not copied.
    Set<String> expectedOperations = new HashSet<>(Set.of("taskCreated",
                                                          "taskUpdated",
                                                          "taskCommented"));
    // Only the listener's own declared fields are read. Only public static String constants whose
    // name ends in _OPERATION are taken, so any other field is ignored.
    for (Field field : TaskSavedListener.class.getDeclaredFields()) {
      if (Modifier.isPublic(field.getModifiers()) && Modifier.isStatic(field.getModifiers())
          && field.getType() == String.class
          && field.getName().endsWith("_OPERATION")) {
        // The null receiver works because the field is static. A constant whose value repeats a
        // listed name adds nothing to the set.
        expectedOperations.add((String) field.get(null));
      }
    }
    // Three listed names plus eleven read from the listener give 14. Adding an _OPERATION constant
    // to the listener fails here first, so both this count and the declaration must be updated.
    Assert.assertEquals("two configured names, eleven computed changes, one comment, before the rank is removed",
                        14L,
                        expectedOperations.size());

    // A rank change is organisation, not collaboration: it is not counted.
    expectedOperations.remove("taskRankChanged");

    List<String> operations = (List<String>) declaration.get("operations");
    // Set equality ignores order and duplicates. The size check that follows catches a name listed
    // twice (13 entries once the rank is removed).
    Assert.assertEquals(expectedOperations, new HashSet<>(operations));
    Assert.assertEquals("one entry per operation", expectedOperations.size(), operations.size());
    Assert.assertFalse("a rank change is organisation, not collaboration",
                       operations.contains("taskRankChanged"));

    // These keys must be absent from the declaration file, not just empty.
    Assert.assertFalse(declaration.containsKey("legacyOperations"));
    Assert.assertFalse(declaration.containsKey("excludedActivityTypes"));
    Assert.assertFalse(declaration.containsKey("browserOperations"));

    Map<String, Object> labels = (Map<String, Object>) declaration.get("labels");
    Assert.assertEquals("task.collaborativeActivity.help.title", labels.get("title"));
    Assert.assertEquals(List.of("task.collaborativeActivity.help.counted"), labels.get("counted"));
  }

}
