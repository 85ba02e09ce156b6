/*
 * Runs repertoire jobs over HTTP: the three job methods hand their path segments to run, which
 * sends one POST carrying the credentials' Authorization header, copies a successful body into the
 * caller's stream and gathers the known property headers into a JobInfo. Input and output failures
 * come back as a job whose progress is the job exception value rather than as thrown exceptions.
 * Only the base URL and credentials are kept, fixed at construction.
 */
package com.alvator;

import com.alvator.ers2.client.JobInfo;
import com.alvator.report2.runtime.IJobInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * RepertoireClientImpl sends each job to the repertoire as one HTTP POST. The path names what to
 * run: datasource/NAME, report/NAME/FORMAT or docx/NAME/DATASOURCE; the query carries the
 * parameters and the body a report's metadata, both form encoded. The job's properties come back
 * as headers named after the IJobInfo properties, and its output as the body.
 */
public class RepertoireClientImpl
{
    private final String m_Service;
    private final Credentials m_Credentials;

    /**
     * @param repertoireService Base http URL of the repertoire
     * @param credentials       Credentials sent with every job
     */
    public RepertoireClientImpl(String repertoireService, Credentials credentials)
    {
        m_Service = repertoireService;
        m_Credentials = credentials;
    }

    /**
     * @return User name and password credentials, sent as HTTP Basic with the login domain\\user
     *         when a domain is given
     */
    public static Credentials UserPasswordJ(String userName, String password, String authenticationDomain)
    {
        // A null domain sends the bare user name; otherwise domain and user are joined with a
        // backslash, so SALES and alice give SALES\alice.
        String login = authenticationDomain == null ? userName : authenticationDomain + "\\" + userName;
        // The Basic value is the Base64 of login:password in UTF-8, for example of alice:pw.
        byte[] pair = (login + ":" + password).getBytes(StandardCharsets.UTF_8);
        return new Credentials("Basic " + Base64.getEncoder().encodeToString(pair));
    }

    /** Writes a data source's output to outputFile, which stays open. */
    public JobInfo generateDSJ(String datasource, Map<String, String> parameters, OutputStream outputFile)
    {
        return run(parameters, null, outputFile, "datasource", datasource);
    }

    /** Writes a report in the output format to outputFile, which stays open. */
    public JobInfo renderRMLJ(String reportName, String outputFormat, Map<String, String> parameters,
        Map<String, String> metadata, OutputStream outputFile)
    {
        return run(parameters, metadata, outputFile, "report", reportName, outputFormat);
    }

    /** Writes a docx template rendered against a data source to outputFile, which stays open. */
    public JobInfo renderDocXJ(String reportName, String dataSource, Map<String, String> parameters, OutputStream outputFile)
    {
        return run(parameters, null, outputFile, "docx", reportName, dataSource);
    }

    private JobInfo run(Map<String, String> parameters, Map<String, String> metadata, OutputStream outputFile, String... path)
    {
        // Properties arrive in the order of JobInfo.PROPERTY_NAMES, and the LinkedHashMap keeps
        // that order for getPropertyNames.
        Map<String, String> properties = new LinkedHashMap<String, String>();
        try
        {
            String url = m_Service;
            for (String name : path)
            {
                // Each segment is URL encoded and joined with a single slash whether or not the
                // base URL ends in one, so report, summary and html become
                // .../report/summary/html.
                url += (url.endsWith("/") ? "" : "/") + URLEncoder.encode(name, "UTF-8");
            }
            // The query is always added, so a job without parameters ends in a bare question mark.
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + form(parameters)).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", m_Credentials.getAuthorization());
            connection.setDoOutput(true);
            try (OutputStream body = connection.getOutputStream())
            {
                body.write(form(metadata).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only header names in PROPERTY_NAMES are kept, and a header the repertoire omits
            // leaves the property absent rather than null.
            for (String name : JobInfo.PROPERTY_NAMES)
            {
                String value = connection.getHeaderField(name);
                if (value != null)
                {
                    properties.put(name, value);
                }
            }
            // Any status other than 200 marks the job failed, overriding a progress header, while
            // a status code header sent by the repertoire is kept.
            if (code != HttpURLConnection.HTTP_OK)
            {
                // A refused job writes nothing to the caller's stream
                properties.put(IJobInfo.PROGRESS, IJobInfo.JOB_EXCEPTION);
            }
            else
            {
                try (InputStream in = connection.getInputStream())
                {
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                    {
                        outputFile.write(buffer, 0, n);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // An unreachable repertoire is reported in the job, not thrown
            properties.put(IJobInfo.PROGRESS, IJobInfo.JOB_EXCEPTION);
            // Failures writing to the caller's own stream and URL encoding errors land here too,
            // and headers read before the failure stay in the job.
            properties.put(IJobInfo.STATUS_CODE, String.valueOf(IJobInfo.STATUS_UNABLE_TO_COMPLETE));
        }
        return new JobInfo(properties);
    }

    /**
     * Form encodes a map as key=value pairs joined by & in the map's iteration order, and null
     * gives an empty string; customer Ada and note "a b" give customer=Ada&note=a+b.
     */
    private static String form(Map<String, String> values) throws IOException
    {
        String form = "";
        if (values != null)
        {
            for (Map.Entry<String, String> entry : values.entrySet())
            {
                form += (form.isEmpty() ? "" : "&") + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
            }
        }
        return form;
    }
}
