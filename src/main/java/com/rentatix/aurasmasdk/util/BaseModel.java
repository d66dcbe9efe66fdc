package com.rentatix.aurasmasdk.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** Base of the SDK's JSON models: Jackson reads their fields directly and skips unknown keys. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
