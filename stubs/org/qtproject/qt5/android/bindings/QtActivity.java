// Stand-in for Qt's Android bindings, which no registry serves: a plain Activity.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
