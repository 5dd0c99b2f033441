// Stand-in for the Play Store in-app billing service: every product answers unpaid unless a test's own call sets it paid.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService {
    private static final Map<String, String> receipts = new HashMap<String, String>();

    public static boolean isSupported() {
        // Fixed true in this stub, with no check of the device or store.
        return true;
    }

    /** Marks a product paid (tests only) and returns its purchase receipt. */
    public static synchronized String setPaid(String productId) {
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("orderId", UUID.randomUUID().toString());
            receipt.put("productId", productId);
            receipt.put("purchaseTime", System.currentTimeMillis());
            receipts.put(productId, receipt.toString());
            return receipt.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase receipt of a paid product, or null when it is unpaid. */
    public static synchronized String getReceipt(String productId) {
        return receipts.get(productId);
    }
}
