/*
 * Drives one purchase run under Robolectric. Three products, two of them marked paid in the
 * billing service, go to the store. Recorder writes the store's callbacks into the test's fields,
 * and receipts go to the in-memory server's verify URL. The test waits until the retro pack is
 * installed and the unknown pack's failure notice is up. It then checks the callbacks, the
 * unpacked file, the stored paths, the product states, the kept receipts and the notification
 * texts.
 */
package com.urbanairship.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.android.vending.billing.BillingService;
import com.briritia.Phone;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseContentTest {
    /**
     * Recorder appends events in call order and the list is compared as a whole, so an extra,
     * missing or reordered event fails the test.
     */
    final List<String> heard = new ArrayList<String>();
    /**
     * Only onDownloadProgress sets this, so it holds the last percent reported.
     */
    int progress;

    @Test
    public void paidContentIsVerifiedDownloadedAndInstalled() throws Exception {
        StandInServer server = Phone.server();
        Product retro = new Product("com.briritia.tokens.retro", "Retro token pack");
        Product unknown = new Product("com.briritia.tokens.unknown", "Unknown pack");
        Product unpaid = new Product("com.briritia.tokens.unpaid", "Unpaid pack");
        StoreManager.shared().setListener(new Recorder());
        StoreManager.shared().setReceiptServerUrl(StandInServer.RECEIPT_URL);
        BillingService.setPaid(retro.getId());
        BillingService.setPaid(unknown.getId());

        StoreManager.shared().load(Arrays.asList(retro, unknown, unpaid));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Both conditions are awaited so that no assertion runs while either product is still
        // being handled.
        Phone.idleUntil(() -> retro.getState() == ProductState.INSTALLED
                && text(notifications, unknown).equals("Download of Unknown pack failed"));

        // The expected text also requires that no update or availability change was reported, and
        // no start or completion for the unknown pack.
        assertEquals("[ready, started retro, complete retro]", heard.toString());
        assertEquals(100, progress);
        assertEquals("Retro token pack\n", new String(Files.readAllBytes(
                new File(retro.getInstallPath(), "retro/readme.txt").toPath()), "UTF-8"));
        assertEquals(retro.getInstallPath().toString(), PathStore.forProduct(retro.getId()).getPath());
        assertNull(PathStore.forProduct(unknown.getId()).getPath());
        assertEquals(ProductState.UNPURCHASED, unpaid.getState());
        assertEquals(ProductState.PURCHASED, unknown.getState());
        // The server stores a receipt only after it finds the product and matches the receipt to
        // it, so one record means only retro's verification passed.
        assertEquals(1, server.receipts().size());
        assertEquals("Retro token pack was sucessfully installed", text(notifications, retro));
    }

    private static String text(NotificationManager notifications, Product product) {
        Notification notification = shadowOf(notifications).getNotification(product.getId().hashCode());
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    class Recorder extends ProductListener {
        public void onStoreReady() { heard.add("ready"); }
        public void onDownloadStarted(Product product) { heard.add("started " + name(product)); }
        public void onDownloadUpdated(Product product, int progress) { heard.add("updated " + name(product)); }
        public void onAvailabilityChanged(boolean available) { heard.add("available " + available); }
        public void onDownloadComplete(Product product) { heard.add("complete " + name(product)); }
        public void onDownloadProgress(Product product, int percent) { progress = percent; }

        private String name(Product product) {
            // Keeps the text after the last dot, so com.briritia.tokens.retro gives retro.
            return product.getId().substring(product.getId().lastIndexOf('.') + 1);
        }
    }
}
