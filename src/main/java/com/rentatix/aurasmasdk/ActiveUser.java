package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;

/** The signed-in user as the server's user/me call returns it. */
public final class ActiveUser extends BaseModel {
    private String id;
    private String username;
}
