package com.lanranex.ecoa10.core;

/**
 * Internal environment, selected from the public Environment by name
 */
public enum EnvironmentType {
    DEVELOPMENT,
    TEST,
    REAL
}
