package com.lanranex.ecoa10.webapi;

/** Reply of POST device/register, JSON: {"data": {"token": "<JWT>"}}. */
class RegistrationResponse {
    private Data data;

    Data getData() { return data; }

    static class Data {
        private String token;

        String getToken() { return token; }
    }
}
