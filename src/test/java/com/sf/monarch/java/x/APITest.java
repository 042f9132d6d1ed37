package com.sf.monarch.java.x;

import static org.junit.Assert.assertNull;

import com.util.classes.Https;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Server;

@RunWith(RobolectricTestRunner.class)
public class APITest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Test
    public void anErrorStatusGivesNull() {
        assertNull(Https.get(API.api + "/v1/no-such-route"));
        assertNull(Https.get(API.api + "/v1/no-such-route", "session"));
    }
}
