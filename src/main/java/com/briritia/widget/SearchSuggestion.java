/*
 * Item type for the search dropdown; its label fills the text field.
 */
package com.briritia.widget;

public interface SearchSuggestion {
    public String getSearchLabel();
}
