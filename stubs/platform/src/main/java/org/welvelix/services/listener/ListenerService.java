package org.welvelix.services.listener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.extern.slf4j.Slf4j;

/**
 * Stand-in for the platform's listener service: listeners by event name, each event handed to
 * them in turn; a failing listener is logged and does not stop the others.
 */
@Slf4j
public class ListenerService {

  private final Map<String, List<Listener<?, ?>>> listeners = new ConcurrentHashMap<>();

  public void addListener(Listener<?, ?> listener) {
    addListener(listener.getName(), listener);
  }

  public void addListener(String eventName, Listener<?, ?> listener) {
    listeners.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(listener);
  }

  public <S, D> void broadcast(String eventName, S source, D data) {
    broadcast(new Event<>(eventName, source, data));
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void broadcast(Event event) {
    for (Listener listener : listeners.getOrDefault(event.getEventName(), List.of())) {
      try {
        listener.onEvent(event);
      } catch (Exception e) {
        log.error("The listener of {} failed", event.getEventName(), e);
      }
    }
  }
}
