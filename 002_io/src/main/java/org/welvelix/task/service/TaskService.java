package org.welvelix.task.service;

import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;

public interface TaskService {

  TaskDto getTask(long id) throws EntityNotFoundException;
}
