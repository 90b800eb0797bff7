package com.lanranex.ecoa10.webapi;

/** The stored web api token is missing or expired; the device must register again. */
class TokenExpiredException extends Exception {
}
