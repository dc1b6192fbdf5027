package com.ixredor.common;

import java.io.File;

/**
 * Points user.home, and with it the metrics folder (~/.metrics) that the program reads and writes, at a
 * folder of the tests. Call it before the first use of the metrics folder.
 */
public final class TestHome {

    private TestHome() {
    }

    public static synchronized File use() {
        File home = new File(System.getProperty("java.io.tmpdir"), "ixredor-test-home");
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        return home;
    }
}
