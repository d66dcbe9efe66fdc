package com.rentatix.aurasmasdk;

/** Why the user is subscribed to a channel; read from JSON by constant name. */
public enum SubscriptionReason {
    Subscribed,
    Owner,
    Invited
}
