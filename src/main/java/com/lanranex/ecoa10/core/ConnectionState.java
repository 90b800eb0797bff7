package com.lanranex.ecoa10.core;

/**
 * Link state of an AbstractDevice
 */
public enum ConnectionState {
    Connecting,
    Connected,
    Disconnecting,
    Disconnected
}
