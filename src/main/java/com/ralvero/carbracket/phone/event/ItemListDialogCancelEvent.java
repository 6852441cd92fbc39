/*
 * Empty event type with no fields, so its class alone identifies the notification.
 */
package com.ralvero.carbracket.phone.event;

public class ItemListDialogCancelEvent {
}
