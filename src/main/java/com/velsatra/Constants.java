/*
 * Declares an empty final class with no fields or methods.
 */
package com.velsatra;

public final class Constants {
}
