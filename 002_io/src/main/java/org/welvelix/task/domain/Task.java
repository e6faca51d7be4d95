package org.welvelix.task.domain;

import lombok.Data;

@Data
public class Task {
  private long id;
}
