/*
 * Extends the shared companion service by adding three handlers to the message-handler list it
 * inherits: one for legacy data requests and two for Fit configuration and connection requests.
 */
package com.lanvavik.watchfaces.smart;

import com.lanvavik.watchfaces.common.companion.CompanionService;
import com.lanvavik.watchfaces.smart.handlers.LegacyDataRequestMessageHandler;
import com.lanvavik.watchfaces.smart.data.fit.FitConfigRequestMessageHandler;
import com.lanvavik.watchfaces.smart.data.fit.FitConnectRequestMessageHandler;

public class SmartCompanionService extends CompanionService {

    @Override
    public void onCreate() {
        // The parent's setup runs before the handlers are added.
        super.onCreate();
        mMessageReceivedHandlers.add(new LegacyDataRequestMessageHandler(this));
        mMessageReceivedHandlers.add(new FitConfigRequestMessageHandler(this));
        mMessageReceivedHandlers.add(new FitConnectRequestMessageHandler(this));
    }

}
