package com.lanranex.ecoa10;

/**
 * Environment the library connects to. The names match the internal EnvironmentType ones.
 */
public enum Environment {
    DEVELOPMENT,
    TEST,
    REAL
}
