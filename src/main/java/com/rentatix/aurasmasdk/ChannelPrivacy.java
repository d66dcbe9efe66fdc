package com.rentatix.aurasmasdk;

/** Who may see a channel. Stored by ordinal: append new constants at the end. */
public enum ChannelPrivacy {
    Unknown,
    Public,
    Private
}
