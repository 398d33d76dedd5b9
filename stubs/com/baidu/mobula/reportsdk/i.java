package com.baidu.mobula.reportsdk;

/**
 * Stand-in for the report SDK's settings (not served by any registry): b sets the report server.
 */
public class i {
    static volatile String server;

    public static void b(String reportServer) {
        server = reportServer;
    }
}
