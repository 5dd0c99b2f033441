/*
 * Calls Toaster's two static helpers and reads the latest toast through Robolectric's ShadowToast
 * to check its text and whether its duration is short or long.
 */
package com.urbanairship.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.Toast;

@RunWith(RobolectricTestRunner.class)
public class ToasterTest {
    @Test
    public void showsShortAndLongToasts() {
        Toaster.showShort("Downloading");
        assertEquals("Downloading", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // From here on the latest toast is the long one, so the checks below no longer see the
        // short toast.
        Toaster.showLong("Installed");
        assertEquals("Installed", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
