package jp.belrelio.gpss.system.seasar;

import static org.junit.Assert.assertEquals;

import jp.belrelio.gpss.TestServer;

import org.junit.Rule;
import org.junit.Test;

public class GPSSServiceTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void serviceStartsAndStopsTheServer() throws Exception {
        server.writeConfig("<command allow=\"127.0.0.1\"/>",
                "<socklet name=\"Hello\" class=\"jp.belrelio.gpss.samples.chap1.HelloWorld\"/>");
        GPSSService service = new GPSSService();
        service.setHome(server.dir.getPath());
        service.setConfig(server.config.getPath());
        service.start();
        TestServer.Client client = server.connect("Hello");
        assertEquals("Hello! World.", client.read());
        // After stopping the service, the test waits on waitFree before it ends.
        service.stop();
        server.waitFree();
    }
}
