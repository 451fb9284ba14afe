/*
 * Event without fields, used only as a signal by its type.
 */
package com.dradefen.cougard.event;

public class LoadAllConversationEvent {
}
