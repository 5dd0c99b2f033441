/*
 * A product's stages: not bought, bought, content downloading, content installed.
 */
package com.urbanairship.iap;

public enum ProductState {
    UNPURCHASED,
    PURCHASED,
    DOWNLOADING,
    INSTALLED
}
