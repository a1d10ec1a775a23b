// Stand-in for the app's C++ side: a Robolectric shadow keeping the last counter.
package org.elritro.DFUNativeFunctions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DFUNativeFunctions.class)
public class ShadowDFUNativeFunctions {
    public static volatile int lastCounter;

    @Implementation
    protected static void onDisconnectServiceCB(int counter) {
        lastCounter = counter;
    }
}
