/*
 * Declares an empty class with no fields or methods.
 */
package com.nordalin.asmr.views;

public class DialogUtils {
}
