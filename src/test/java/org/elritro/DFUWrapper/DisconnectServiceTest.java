package org.elritro.DFUWrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DisconnectServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serviceLifecycle() {
        DisconnectService.startService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DisconnectService.class.getName(), started.getComponent().getClassName());
        DisconnectService service = Robolectric.buildService(DisconnectService.class, started).create().get();
        assertSame(service, ReflectionHelpers.getStaticField(DisconnectService.class, "m_instance"));
        DisconnectService.stopService(app);
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void recallAppOpensDFUActivity() {
        Robolectric.buildService(DisconnectService.class).create().get().recallApp();
        Intent recall = shadowOf(app).getNextStartedActivity();
        assertEquals(DFUActivity.class.getName(), recall.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, recall.getFlags());
        assertNotNull(Robolectric.buildActivity(DFUActivity.class, recall).setup().get());
    }
}
