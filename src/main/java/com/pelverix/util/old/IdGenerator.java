package com.pelverix.util.old;

import java.util.UUID;

/** New device ids: 32 random hex digits, made once per install and then kept by UserManager. */
public class IdGenerator {

    public static String createDeviceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
