/*
 * Calls Global.worker with LibrettoController's default key and false, then exits.
 */
package org.telnerio.test;

import org.telnerio.play.LibrettoController;
import org.telnerio.play.data.Global;

public class PlayTest {
    public static void main(String[] args) {
        Global.worker(LibrettoController.DEFAULT_KEY, false);
    }
}
