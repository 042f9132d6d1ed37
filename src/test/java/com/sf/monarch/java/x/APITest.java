package com.sf.monarch.java.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.util.classes.Https;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Server;

@RunWith(RobolectricTestRunner.class)
public class APITest {

    static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    @Test
    public void configComesFromTheServerByItsHostNameOverTls() throws Exception {
        JSONObject config = new JSONObject(API.get(API.v1 + "?os=android"));

        assertEquals(132, config.getJSONObject("updates").getJSONArray("array").getJSONObject(0).getInt("new"));
        assertEquals(server.state.getJSONObject("config").getJSONObject("banners").toString(), config.getJSONObject("banners").toString());
        assertEquals(true, config.getJSONObject("hex").getBoolean("live"));
    }

    @Test
    public void anErrorStatusGivesNull() {
        assertNull(Https.get(API.api + "/v1/no-such-route"));
        assertNull(Https.get(API.api + "/v1/no-such-route", "session"));
    }
}
