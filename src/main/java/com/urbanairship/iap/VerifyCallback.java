/*
 * Handles the server's answer to a receipt verification for one product. A 200 response whose JSON
 * body holds a content_url starts the download through the manager. Any other status, an
 * unparsable body or a request error ends in manager.failDownload.
 */
package com.urbanairship.iap;

import org.json.JSONObject;
import org.json.JSONTokener;

import com.urbanairship.Logger;
import com.urbanairship.http.RequestCallback;
import com.urbanairship.http.Response;

// handles the server's response to a receipt verification request
class VerifyCallback extends RequestCallback {
    final ProductManager manager;
    final Product product;
    final String productId;

    VerifyCallback(ProductManager manager, Product product, String productId) {
        this.manager = manager;
        this.product = product;
        this.productId = productId;
    }

    @Override
    public void onComplete(Response result) {
        String body = result.getBody();

        Logger.debug("verifyRequest result " + body);
        if  (result.getStatus() == 200) {

            String contentUrl = null;
            try { 
                // The cast fails if the body is a JSON array or another value, and getString
                // throws when content_url is absent. Both reach the catch.
                JSONObject verifyResult = (JSONObject) new JSONTokener(body).nextValue();

                contentUrl = verifyResult.getString("content_url");
                // This call sits inside the try, so an exception thrown by manager.download is
                // also logged as a parse error and fails the product.
                manager.download (product, contentUrl);
            } catch (Exception e) {
                Logger.error ("Error parsing verification response from server, for product " + productId);
                manager.failDownload(product);
            }
        } else {
            Logger.warn("verifyRequest response status: " + result.getStatus());
            manager.failDownload(product);
        }
    }

    @Override
    public void onError(Exception error) {
        Logger.error("Error fetching content url from server, for product: " + product);
        manager.failDownload(product);
    }
}
