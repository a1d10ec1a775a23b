// Stand-in for Qt's Android bindings, which no registry serves.
package org.qtproject.qt5.android.bindings;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QtService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
