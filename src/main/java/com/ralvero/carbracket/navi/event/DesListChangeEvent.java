/*
 * Carries no fields or methods, so only its type carries meaning.
 */
package com.ralvero.carbracket.navi.event;

public class DesListChangeEvent {
}
