/*
 * Callback that receives game metadata together with an integer request id.
 */
package com.briritia.callbacks;

import com.briritia.model.GameMetadata;

public interface MetadataListener {
   public void onMetadataReceived(GameMetadata metadata, int requestId);
}
