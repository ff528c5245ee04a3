/*
 * Sends install-referrer broadcasts to InstallReferrerReceiver under Robolectric and reads the
 * stored value back through GetReference after each one, checking whether a later broadcast keeps
 * or clears it.
 */
package com.pritario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent)
    {
        // Every intent gets the install-referrer action before it is sent, so callers supply only
        // the extras.
        context.sendBroadcast(intent.setAction("com.android.vending.INSTALL_REFERRER"));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before
        // GetReference is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsReferrerUntilABroadcastWithoutIt()
    {
        broadcast(new Intent().putExtra("referrer", "utm_source=mail"));
        assertEquals("utm_source=mail", InstallReferrerReceiver.GetReference(context));

        // No extras at all: ignored.
        broadcast(new Intent());
        assertEquals("utm_source=mail", InstallReferrerReceiver.GetReference(context));

        // Extras without the referrer: removed.
        broadcast(new Intent().putExtra("other", "x"));
        assertNull(InstallReferrerReceiver.GetReference(context));
    }
}
