package org.telnerio.box.helper;

/**
 * Receives a text for each step of a long operation (export, import, erase).
 */
public interface ProgressListener {

    void nextStep(String text);

}
