/*
 * The engine sets one of these on each TrackerEvent. The four attaching and detaching kinds share
 * AttachmentEvent, and most other kinds have their own subclass.
 */
package com.rentatix.aurasmasdk.trackerevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

/** Kinds of tracker event the engine sends. */
@JniObject
public enum TrackerEventType {
    ANYTHING_STARTED,
    EVERY_AURA_FINISHED,
    STARTED_DETACHING,
    FINISHED_DETACHING,
    STARTED_FULLSCREEN,
    STARTED_ATTACHING,
    FINISHED_ATTACHING,
    AURA_STATE_CHANGE,
    WORLD_FOUND,
    WORLD_DROPPED,
    AURA_STARTED,
    AURA_FINISHED,
    GL_VIEWS_REQUIRED
}
