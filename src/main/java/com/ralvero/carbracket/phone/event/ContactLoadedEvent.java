/*
 * Empty marker that CallLogsFragment posts on the default EventBus when its call log list reaches
 * the loaded state.
 */
package com.ralvero.carbracket.phone.event;

public class ContactLoadedEvent {
}
