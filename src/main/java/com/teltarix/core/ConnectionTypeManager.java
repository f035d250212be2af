/*
 * Stores, per server configuration, whether the client uses HTTP, then applies that choice to
 * ServerClient at once.
 */
package com.teltarix.core;

import android.content.Context;

import com.teltarix.KGLogger;
import com.teltarix.config.ConfigUtil;
import com.teltarix.config.ConfigurationData;
import com.teltarix.server.ServerClient;
import com.teltarix.util.PrefsStore;

public class ConnectionTypeManager {

    public static void setConnectionType(Context context, ConfigurationData configurationData, boolean useHttp) {
        String serverType = configurationData.getServerType();
        String serverName = ConfigUtil.getServerName(configurationData);

        // The key is the bare server type when the server name matches the live server name,
        // ignoring case; otherwise "_" and the name are appended, so type T with name "beta" is
        // stored under "T_beta", and each non-live server keeps its own flag.
        String connectionTypeKey = serverType;
        if (!ConfigurationData.KGServerType.LIVE.serverName.equalsIgnoreCase(serverName)) {
            connectionTypeKey += "_" + serverName;
        }

        PrefsStore.putBoolean(context, "SeverConnectionType", connectionTypeKey, useHttp);
        KGLogger.info("ConnectionManager", "setConnectionType : " + connectionTypeKey + " : " + useHttp);
        if (useHttp) {
            ServerClient.enableConnectionType();
        } else {
            ServerClient.disableConnectionType();
        }
    }
}
