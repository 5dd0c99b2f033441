/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.briritia.adapter;

class SpareItem {
}
