/*
 * An empty subclass of QtActivity that adds no behaviour.
 */
package org.elritro.DFUWrapper;

import org.qtproject.qt5.android.bindings.QtActivity;

public class DFUActivity extends QtActivity {
}
