/*
 * Declares a checked exception type with only the default constructor.
 */
package com.urbanairship.util;

public class Base64Exception extends Exception {}
