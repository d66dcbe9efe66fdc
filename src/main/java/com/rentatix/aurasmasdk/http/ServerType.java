package com.rentatix.aurasmasdk.http;

/** The servers the SDK talks to; the discovery answer maps these names to hosts. */
public enum ServerType {
    DISCOVERY,
    OAUTH,
    PHONE,
    MATCH
}
