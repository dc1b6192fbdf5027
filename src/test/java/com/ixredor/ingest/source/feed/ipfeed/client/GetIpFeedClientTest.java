/*
 * Drives GetIpFeedClient on its own thread against a feed server on a loopback port, which is fed
 * from a test data file. The working folder is switched to the temp folder so the client finds
 * GetIPFeed.cfg and GetIPFeed.cmd there. Each test writes the config and feeds typed input through
 * System.in, then polls GetIPFeed.log until every expected text appears or 20 seconds pass. The
 * client stops itself from its poll callback once a shared flag is set. Afterwards user.dir and
 * System.in are restored, and a fresh server is started before each test and closed after it.
 */
package com.ixredor.ingest.source.feed.ipfeed.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.stubs.ipfeed.IpFeedStandInServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console client against the stand-in feed server on loopback, run as main runs it: with
 * GetIPFeed.cfg (and GetIPFeed.cmd) in its working folder, its output read from GetIPFeed.log.
 */
class GetIpFeedClientTest {

    @TempDir
    Path dir;

    private IpFeedStandInServer server;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the server take any free port; runClient reads the port back with getPort
        // and writes it into the config.
        server = new IpFeedStandInServer(0, Paths.get(getClass().getResource("/ipfeed/ipfeed-data.txt").toURI()));
    }

    @AfterEach
    void stopServer() throws Exception {
        server.close();
    }

    @Test
    void interactiveClientSendsStartupCommandsAndPrintsDataAndReplies() throws Exception {
        Files.writeString(dir.resolve("GetIPFeed.cmd"), "# startup\nSUBSCRIBE IBM\n");
        // The second expected text belongs to the subscription typed on stdin, so the wait covers
        // typed input as well as the command read from GetIPFeed.cmd.
        String log = runClient("Account=demo\nPassword=secret\nUseBroadcastApi=0\nUseCompression=1\n", new String[0],
                "SUBSCRIBE MSFT\n", "MSFT<3.11>", "KeepAlive");

        assertTrue(log.contains("Reply: Logon accepted rval=0\n"), log);
        assertTrue(log.contains("Reply: Subscribed IBM rval=3\n"), log);
        assertTrue(log.contains("Quote {01.01.012.001.002} IBM<1.10>101.250000<2.10>-101.500000\n"), log);
        assertTrue(log.contains("Trade {00.02.012.001.003} IBM<3.11>101.375000<4.4>200<5.12>International Business Machines\n"), log);
        assertTrue(log.contains("Reply: Subscribed MSFT rval=2\nTrade {00.02.012.001.003} MSFT<3.11>411.125000<4.4>50<5.12>Microsoft\n"), log);
        assertTrue(log.contains("KeepAlive "), log);
        assertFalse(log.contains("News "), log);
    }

    @Test
    void broadcastFlagArgumentsBecomeFlagRequests() throws Exception {
        // Each argument is a letter, a sign and a number. The loop below expects -x-7 to come back
        // as MarketFlag 7 off and -n+5 as NewsFlag 5 on, so a minus sign means off and a plus sign
        // means on.
        String log = runClient("Account=demo\nUseBroadcastApi=1\nUseCompression=0\n",
                new String[] {"-x-7", "-n+5", "-m-1", "-s-2", "-f-4"}, "", "News  {");

        for (String flag : new String[] {"MarketFlag 7 off", "NewsFlag 5 on", "MessageFlag 1 off", "SecurityFlag 2 off", "FieldFlag 4 off"}) {
            assertTrue(log.contains("Reply: TApiSet" + flag + " rval=0\n"), log);
        }
        assertTrue(log.contains("Trade {00.02.012.001.002} IBM<3.11>101.375000<5.12>International Business Machines\n"), log);
        assertTrue(log.contains("News  {08.05.012.001.001} IBM<6.12>IBM to report earnings\n"), log);
        assertFalse(log.contains("Quote") || log.contains("SAP") || log.contains("IBMW") || log.contains("store"), log);
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        // The wait ends as soon as the refusal is logged, instead of running the full 20 seconds.
        String log = runClient("Account=demo\nPassword=wrong\nUseBroadcastApi=0\n", new String[0], "",
                "Reply: Logon refused: wrong account or password rval=-1\n");

        assertTrue(log.contains("Reply: Logon refused: wrong account or password rval=-1\n"), log);
    }

    /**
     * Runs the client in the test folder, with the given config lines and typed input, until its log
     * holds every expected text (or 20 s pass); returns the log.
     */
    private String runClient(String config, String[] args, String typed, String... expected) throws Exception {
        // Address, Port, ShowData and WriteLogFile are appended to every config, so each test
        // supplies only its account and API settings. The log file is the only output the test
        // reads.
        Files.writeString(dir.resolve("GetIPFeed.cfg"),
                config + "Address=127.0.0.1\nPort=" + server.getPort() + "\nShowData=1\nWriteLogFile=1\n");
        Path logFile = dir.resolve("GetIPFeed.log");
        String userDir = System.getProperty("user.dir");
        InputStream stdin = System.in;
        AtomicBoolean done = new AtomicBoolean();
        GetIpFeedClient client = new GetIpFeedClient();
        // The client calls this callback as it polls. Once the finally block sets done, the next
        // poll makes the client stop itself, which is the only way this test ends the client.
        client.setPollCallback(() -> {
            if (done.get()) {
                client.stop();
            }
        });
        // Both settings are process-wide, so they are saved first and restored in finally; a
        // failing assertion still puts them back.
        System.setProperty("user.dir", dir.toString());
        System.setIn(new ByteArrayInputStream(typed.getBytes()));
        Thread thread = new Thread(() -> client.run(args));
        thread.start();
        try {
            String log = "";
            long deadline = System.currentTimeMillis() + 20000;
            // The log is reread from disk every 100 ms, and a missing file counts as empty. The
            // loop ends when every expected text is found or the deadline passes. The last read is
            // returned either way, so the assertion messages show what was logged.
            while (!Arrays.stream(expected).allMatch(log::contains) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                log = Files.exists(logFile) ? Files.readString(logFile) : "";
            }
            return log;
        } finally {
            done.set(true);
            // The join waits at most 10 seconds, and the global settings are restored even if the
            // client thread has not ended.
            thread.join(10000);
            System.setProperty("user.dir", userDir);
            System.setIn(stdin);
        }
    }
}
