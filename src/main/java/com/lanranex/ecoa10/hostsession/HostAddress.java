package com.lanranex.ecoa10.hostsession;

/**
 * Host name or IP and port of the update and payment hosts
 */
public class HostAddress {
    public final String host;
    public final int port;

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
