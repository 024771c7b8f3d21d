package org.telnerio.box.helper;

/**
 * Sort direction for Sorter.
 */
public enum SortMode {
    ASC, DESC
}
