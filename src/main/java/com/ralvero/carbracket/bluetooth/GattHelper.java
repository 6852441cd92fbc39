/*
 * Declares an empty class with no fields or methods.
 */
package com.ralvero.carbracket.bluetooth;

public class GattHelper {
}
