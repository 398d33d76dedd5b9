package com.ironsource.mediationsdk.logger;

/** Stand-in for IronSource's logger: only its tags are used. */
public class IronSourceLogger {
    public enum IronSourceTag {
        API, ADAPTER_API, CALLBACK, ADAPTER_CALLBACK, NETWORK, INTERNAL, NATIVE
    }
}
