/*
 * Empty subclass of AbsServerManager that adds nothing to its base class.
 */
package com.zaltatro.broadcast.lite;

import com.volcengine.zeus.servermanager.AbsServerManager;

public class ServerManager_downloader extends AbsServerManager {

}
