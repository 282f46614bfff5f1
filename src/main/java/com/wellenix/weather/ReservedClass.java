/*
 * Declares an empty final class with no fields and no methods.
 */
package com.wellenix.weather;

public final class ReservedClass {
}
