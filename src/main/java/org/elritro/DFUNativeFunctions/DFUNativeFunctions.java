/*
 * Declares one native callback, implemented outside Java, taking an integer counter.
 */
package org.elritro.DFUNativeFunctions;

public class DFUNativeFunctions {
    public static native void onDisconnectServiceCB(int counter);
}
