// Stand-in for React Native's com.facebook.react.uimanager.events.EventDispatcher, for running on
// a JVM under Robolectric: records each dispatched event in order, as JavaScript would get it,
// and prints it.
package com.facebook.react.uimanager.events;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
  private final List<Event<?>> mEvents = new ArrayList<>();

  public void dispatchEvent(Event<?> event) {
    synchronized (mEvents) {
      mEvents.add(event);
    }
    System.out.println("[ReactNative] view event " + event.getEventName() + " from view "
        + event.getViewTag() + " " + event.getEventData());
  }

  /** The events dispatched so far, oldest first. */
  public List<Event<?>> getDispatchedEvents() {
    synchronized (mEvents) {
      return new ArrayList<>(mEvents);
    }
  }
}
