/*
 * Stand-in for the AR engine's event delivery: a run sends a tracker event or an augmentation
 * event, built and filled as JNI fills it (private fields set directly), to the handlers of the
 * newest live session, as the engine's trackers and augmentations would.
 */
package com.rentatix.stubs;

import com.rentatix.aurasmasdk.augmentationevents.AugmentationEvent;
import com.rentatix.aurasmasdk.jni.interfaces.AugmentationEventHandler;
import com.rentatix.aurasmasdk.trackerevents.TrackerEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class EngineEvents {

    /** The event class the engine uses for ANYTHING_STARTED, EVERY_AURA_FINISHED, STARTED_FULLSCREEN. */
    public static final class Plain extends TrackerEvent {
    }

    private EngineEvents() {
    }

    /**
     * Builds an event of the given class and type, sets the named fields (name, value, name,
     * value, ...) and delivers it: a TrackerEvent to the tracker event handler of the newest live
     * TrackerEventHandlerContainer, an AugmentationEvent to the handler of the callback container
     * set on the newest live AugmentationEventQueue. Runs on the caller's thread.
     *
     * @return the event delivered
     */
    public static <E> E send(Class<E> eventClass, Enum<?> type, Object... namesAndValues) {
        E event = build(eventClass, type, namesAndValues);
        if (event instanceof TrackerEvent) {
            ShadowTrackerEventHandlerContainer container;
            synchronized (ShadowTrackerEventHandlerContainer.LIVE) {
                container = newest(ShadowTrackerEventHandlerContainer.LIVE);
            }
            container.handler.onTrackerEvent((TrackerEvent) event);
        } else {
            ShadowAugmentationEventQueue queue;
            synchronized (ShadowAugmentationEventQueue.LIVE) {
                queue = newest(ShadowAugmentationEventQueue.LIVE);
            }
            AugmentationEventHandler handler =
                    queue.callbackContainer == null ? null : queue.callbackContainer.handler;
            if (handler == null) {
                throw new IllegalStateException("The event queue has no live callback container");
            }
            handler.onAugmentationEvent((AugmentationEvent) event);
        }
        return event;
    }

    private static <T> T newest(java.util.List<T> live) {
        if (live.isEmpty()) {
            throw new IllegalStateException("No AR session is live");
        }
        return live.get(live.size() - 1);
    }

    private static <E> E build(Class<E> eventClass, Enum<?> type, Object... namesAndValues) {
        try {
            Constructor<E> constructor = eventClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            E event = constructor.newInstance();
            set(event, fieldOfType(eventClass, type.getDeclaringClass()), type);
            for (int i = 0; i < namesAndValues.length; i += 2) {
                set(event, field(eventClass, (String) namesAndValues[i]), namesAndValues[i + 1]);
            }
            return event;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void set(Object event, Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(event, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private static Field fieldOfType(Class<?> type, Class<?> fieldType) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == fieldType) {
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(type.getName() + " has no " + fieldType.getSimpleName() + " field");
    }
}
