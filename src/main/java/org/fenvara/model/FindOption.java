package org.fenvara.model;

/**
 * How the terms of a text search are joined.
 */
public enum FindOption {
    AND, OR
}
