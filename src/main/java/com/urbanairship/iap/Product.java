/*
 * A store product identified by its id. The title is fixed, the state starts UNPURCHASED, and
 * installPath is null until set. toString gives the id, so a Product printed or shown in a list
 * reads as its id.
 */
package com.urbanairship.iap;

import java.io.File;

/**
 * A product of the store: its id, title, purchase state and, once installed, where its content is.
 */
public class Product {
    private final String id;
    private final String title;
    private ProductState state = ProductState.UNPURCHASED;
    private File installPath;

    public Product(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ProductState getState() {
        return state;
    }

    public void setState(ProductState state) {
        this.state = state;
    }

    public File getInstallPath() {
        return installPath;
    }

    public void setInstallPath(File installPath) {
        this.installPath = installPath;
    }

    @Override
    public String toString() {
        return id;
    }
}
