/*
 * Starts the server script once for the whole class and reads its address, then runs each job
 * through ERSClient and RepertoireClient against it, checking status codes, output text and
 * property rules. JUnit makes a new instance per test method, so each test gets a fresh output
 * buffer and properties, and byte counts and empty-output checks see only that test's writes. The
 * paths are relative, so the tests must run from the project root.
 */
package com.alvator;

import static com.alvator.report2.runtime.IJobInfo.*;
import static org.junit.Assert.*;

import com.alvator.ers2.client.ERSClient;
import com.alvator.report2.runtime.IJobInfo;
import java.io.*;
import java.net.ServerSocket;
import java.util.*;
import org.junit.*;

/** Each job through the library's clients, against the stand-in repertoire from stubs/. */
public class RepertoireClientTest
{
    private static Process m_Server;
    private static String m_Url;
    private final ByteArrayOutputStream m_Out = new ByteArrayOutputStream();
    private final Properties m_Customer = new Properties();

    @BeforeClass
    public static void startServer() throws IOException
    {
        m_Server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RepertoireServer.java", "0",
            "stubs/repertoire").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The server's first output line is its URL, which carries the free port chosen when 0 is
        // passed.
        m_Url = new BufferedReader(new InputStreamReader(m_Server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer()
    {
        m_Server.destroy();
    }

    /**
     * Every test logs in as alice, and the password decides whether the server accepts the login.
     */
    private ERSClient alice(String url, String password)
    {
        m_Customer.setProperty("customer", "Ada");
        return new ERSClient(url, "alice", password);
    }

    @Test
    public void generateData() throws IOException
    {
        IJobInfo job = alice(m_Url, "wonderland").generateData("orders", m_Out, m_Customer);
        assertEquals(STATUS_OK, job.getInteger(STATUS_CODE));
        assertTrue(m_Out.toString().contains("Ada,cup,6"));
        // The byte size the server reports must match what reached the buffer.
        assertEquals(m_Out.size(), job.getLong(BYTE_SIZE));
    }

    @Test
    public void renderReport() throws IOException
    {
        IJobInfo job = alice(m_Url, "wonderland").renderReport("summary", "html", m_Out, m_Customer);
        assertEquals("text/html", job.getString(MIME_TYPE));
        assertTrue(m_Out.toString().startsWith("Sales summary for Ada"));
    }

    @Test
    public void renderDocX() throws IOException
    {
        alice(m_Url, "wonderland").renderDocX("letter", "orders", m_Out, m_Customer);
        assertTrue(m_Out.toString().matches("(?s)Dear Ada.*Ada,teapot,2.*"));
    }

    @Test
    public void apiTokenAndDomainLogins()
    {
        Map<String, String> none = Collections.emptyMap();
        // Covers a token-only login and a user login with a domain; both must reach the data
        // source.
        assertEquals(STATUS_OK, new RepertoireClient(m_Url, "sample-token").generateData("orders", none, m_Out).getInteger(STATUS_CODE));
        assertEquals(STATUS_OK, new RepertoireClient(m_Url, "alice", "rabbit-hole", "SALES").generateData("orders", none, m_Out).getInteger(STATUS_CODE));
    }

    @Test
    public void failuresWriteNothing() throws IOException
    {
        assertEquals(STATUS_NO_DATASOURCE, alice(m_Url, "wonderland").generateData("nosuch", m_Out, m_Customer).getInteger(STATUS_CODE));
        assertEquals(JOB_EXCEPTION, alice(m_Url, "wrong").generateData("orders", m_Out, m_Customer).getString(PROGRESS));
        // Neither the missing data source nor the refused login may write output, so the buffer is
        // still empty.
        assertEquals(0, m_Out.size());
        // Binding port 0 and closing it yields a port with nothing listening, so the job fails to
        // connect and takes the IOException path.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        IJobInfo job = alice("http://localhost:" + socket.getLocalPort(), "wonderland").generateData("orders", m_Out, m_Customer);
        assertEquals(JOB_EXCEPTION, job.getString(PROGRESS));
        assertEquals(STATUS_UNABLE_TO_COMPLETE, job.getInteger(STATUS_CODE));
    }

    @Test
    public void jobInfoRules() throws IOException
    {
        IJobInfo job = alice(m_Url, "wonderland").generateData("orders", m_Out, m_Customer);
        assertThrows(IllegalArgumentException.class, () -> job.getString("colour"));
        assertEquals(NOVALUE, job.getLong(RESULT));
        List<String> names = Arrays.asList(job.getPropertyNames());
        // The server reports a record count for data source jobs but not a result.
        assertTrue(names.contains(RECORD_COUNT) && !names.contains(RESULT));
    }
}
