package com.teltarix.core;

import android.content.Context;

import com.teltarix.KGLogger;
import com.teltarix.config.ConfigUtil;
import com.teltarix.config.ConfigurationData;
import com.teltarix.server.ServerClient;
import com.teltarix.util.PrefsStore;

public class ConnectionTypeManager {

    /**
     * The flag is stored under the server type, with "_" and the server name added for any server
     * other than LIVE. For example, type "A" on server "B" gives "A_B". ServerClient is then
     * switched to match the flag.
     */
    public static void setConnectionType(Context context, ConfigurationData configurationData, boolean primary) {
        String serverType = configurationData.getServerType();
        String serverName = ConfigUtil.getServerName(configurationData);

        String connectionType = serverType;
        if (!ConfigurationData.KGServerType.LIVE.serverName.equalsIgnoreCase(serverName)) {
            connectionType += "_" + serverName;
        }

        PrefsStore.putBoolean(context, "SeverConnectionType", connectionType, primary);
        KGLogger.info("ConnectionManager", "setConnectionType : " + connectionType + " : " + primary);
        if (primary) {
            ServerClient.enableConnectionType();
        } else {
            ServerClient.disableConnectionType();
        }
    }
}
