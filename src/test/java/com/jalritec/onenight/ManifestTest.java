/*
 * Checks under Robolectric that the app itself declares the C2D_MESSAGE permission, owned by its
 * own package, at signature level.
 */
package com.jalritec.onenight;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest
{
    @Test
    public void appDeclaresItsC2dMessagePermission() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // getPermissionInfo throws NameNotFoundException when nothing declares the permission, so
        // a missing declaration fails the test with that exception.
        PermissionInfo info = context.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);

        assertEquals("com.jalritec.onenight", info.packageName);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
    }
}
