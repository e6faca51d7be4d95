/*
 * Stores and reads a user's task-view setting through the platform SettingService, in the user's
 * context, under one fixed key and a scope built from the project id and tab. The setting is
 * written as a JSON object of four strings. It is read back as a map, of which only groupBy and
 * orderBy are used; the project and tab come from the caller.
 */
package io.melbetro.task.storage;

import io.melbetro.task.model.TaskFilterSetting;

import java.util.Map;

import org.springframework.stereotype.Component;
import org.welvelix.commons.api.settings.SettingService;
import org.welvelix.commons.api.settings.SettingValue;
import org.welvelix.commons.api.settings.data.Context;
import org.welvelix.commons.api.settings.data.Scope;

import tools.jackson.databind.json.JsonMapper;

/**
 * Keeps a user's task view setting, as JSON, under the scope "task-&lt;projectId&gt;-&lt;tabView&gt;"
 * ("task-None-&lt;tabView&gt;" for his own tasks).
 */
@Component
public class TaskFilterSettingStorage {

  private static final String KEY = "filterTask";

  private final SettingService settingService;

  public TaskFilterSettingStorage(SettingService settingService) {
    this.settingService = settingService;
  }

  public void saveSetting(TaskFilterSetting setting, String user) {
    // Map.of refuses null values, so a null group, order or tab throws here; the service checks
    // these before calling.
    String json = JsonMapper.shared()
                            .writeValueAsString(Map.of("groupBy", setting.getGroupBy(), "orderBy", setting.getOrderBy(),
                                                       "projectId", String.valueOf(setting.getProjectId()), "tabView",
                                                       setting.getTabView()));
    settingService.set(Context.USER.id(user), scope(setting.getProjectId(), setting.getTabView()), KEY, SettingValue.create(json));
  }

  /** The stored setting, with null group and order when none is stored. */
  @SuppressWarnings("unchecked")
  public TaskFilterSetting getSetting(long projectId, String tabView, String user) {
    SettingValue<?> value = settingService.get(Context.USER.id(user), scope(projectId, tabView), KEY);
    // With nothing stored the map is empty, so both lookups below give null.
    Map<String, Object> stored = value == null ? Map.of() : JsonMapper.shared().readValue(value.getValue().toString(), Map.class);
    return new TaskFilterSetting(projectId, tabView, (String) stored.get("groupBy"), (String) stored.get("orderBy"));
  }

  private static Scope scope(long projectId, String tabView) {
    // Project 12 and tab board give task-12-board; project 0 gives task-None-board.
    return Scope.APPLICATION.id("task-" + (projectId == 0 ? "None" : projectId) + "-" + tabView);
  }
}
