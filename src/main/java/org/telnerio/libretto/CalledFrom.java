package org.telnerio.libretto;

/**
 * Where a call comes from: outside, a path step, or a predicate body.
 */
public enum CalledFrom {
    OUTSIDE, // outside
    PATH,    // from path
    PRED     // from predicate body
}
