/*
 * Callback that receives a finished LAiResponse through handleApiResponse.
 */
package com.lorlenix.api.sdk.client;

import com.lorlenix.api.sdk.model.LAiResponse;

public interface LAiResponseHandler {
    void handleApiResponse(LAiResponse response);
}
