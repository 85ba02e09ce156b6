/*
 * A stand-in for the repertoire server, so that the library can be tried on this machine. It
 * renders nothing: it answers each job from a text file in its folder (datasource/NAME.txt,
 * report/NAME.txt, docx/NAME.txt) with each ${key} filled, and checks logins against
 * accounts.properties, a stand-in for sign-in. It speaks RepertoireClientImpl's wire format.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class RepertoireServer
{
    private static final Map<String, String> MIME_TYPES = Map.of("pdf", "application/pdf", "html", "text/html",
        "csv", "text/csv", "txt", "text/plain");
    private static final AtomicInteger m_NextId = new AtomicInteger(1);
    private static final Properties m_Accounts = new Properties();
    private static Path m_Folder;

    /** Serves the folder args[1] on localhost port args[0] (0 takes a free one) and prints its URL. */
    public static void main(String[] args) throws IOException
    {
        m_Folder = Path.of(args[1]);
        try (InputStream in = Files.newInputStream(m_Folder.resolve("accounts.properties")))
        {
            m_Accounts.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", RepertoireServer::handle);
        server.start();
        System.out.println("http://localhost:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        long start = System.currentTimeMillis();
        Map<String, String> job = new HashMap<>();
        job.put("progress", "exception");
        if (!signedIn(exchange.getRequestHeaders().getFirst("Authorization")))
        {
            reply(exchange, 401, job, null);
            return;
        }
        job.put("id", String.valueOf(m_NextId.getAndIncrement()));
        // path: /KIND/NAME, then /FORMAT for a report or /DATASOURCE for a docx template
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        String kind = path[1];
        String name = decode(path[2]);
        String extra = path.length > 3 ? decode(path[3]) : "";
        job.put("name", name);
        Map<String, String> values = form(exchange.getRequestURI().getRawQuery());
        values.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String text = null;
        String failure = "7";
        if (kind.equals("report"))
        {
            text = fill(kind, name, values);
            job.put("mime-type", MIME_TYPES.getOrDefault(extra, "application/octet-stream"));
        }
        else
        {
            // A docx template gets its data source's output under the data source's name
            String data = fill("datasource", kind.equals("docx") ? extra : name, values);
            failure = data == null ? "3" : failure;
            if (data != null)
            {
                job.put("mime-type", "text/plain");
                job.put("record-count", String.valueOf(data.lines().count()));
                values.put(extra, data);
                text = kind.equals("datasource") ? data : fill(kind, name, values);
            }
        }
        job.put("status-code", text == null ? failure : "1");
        job.put("progress", text == null ? "exception" : "ended");
        job.put("elapsed-time", String.valueOf(System.currentTimeMillis() - start));
        reply(exchange, text == null ? 404 : 200, job, text);
    }

    private static boolean signedIn(String authorization)
    {
        String scheme = authorization == null ? "" : authorization.substring(0, authorization.indexOf(' ') + 1);
        if (scheme.equals("Bearer "))
        {
            return authorization.substring(7).equals(m_Accounts.getProperty("token"));
        }
        String[] login = scheme.equals("Basic ") ? new String(Base64.getDecoder().decode(authorization.substring(6)),
            StandardCharsets.UTF_8).split(":", 2) : new String[0];
        return login.length == 2 && login[1].equals(m_Accounts.getProperty("user." + login[0]));
    }

    /** The named file of a kind with each ${key} filled, or null when there is none. */
    private static String fill(String kind, String name, Map<String, String> values) throws IOException
    {
        Path file = m_Folder.resolve(kind).resolve(name + ".txt");
        if (!Files.isRegularFile(file))
        {
            return null;
        }
        String text = Files.readString(file);
        for (Map.Entry<String, String> entry : values.entrySet())
        {
            text = text.replace("${" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }

    private static void reply(HttpExchange exchange, int code, Map<String, String> job, String text) throws IOException
    {
        byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        if (text != null)
        {
            job.put("byte-size", String.valueOf(body.length));
        }
        job.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> form(String form)
    {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&"))
        {
            String[] keyValue = pair.split("=", 2);
            values.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
        }
        return values;
    }

    private static String decode(String text)
    {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
