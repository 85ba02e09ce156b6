package com.alvator.ers2.client;

import com.alvator.RepertoireClient;
import com.alvator.report2.runtime.IJobInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * ERSClient provides the java api classes for the repertoire client functionality
 */
public class ERSClient
{  
    /**
     * Every ERSClient call is forwarded to this wrapper, which is built once in the constructor
     * and keeps the same credentials for the client's lifetime.
     */
    private RepertoireClient m_Logic;

    /** Constructor
     * 
     * @param repertoireService  Endpoint for the repertoire
     * @param userName           Name of user to authenticate
     * @param password           Password of user to authenticate
     */

    public ERSClient(String repertoireService, String userName, String password)
    {
        // Uses the three-argument RepertoireClient constructor, so no authentication domain is
        // given and the user-password credentials are built with a null domain.
        m_Logic = new RepertoireClient(repertoireService, userName, password);
    }
    
    /**
     * Render a docx template for the datasource, writes out the result to outputFile.
     * 
     * @param docxName
     * @param dataSource
     * @param outputFile
     * @param properties
     * @return  A JobInfo object describing the status of the render job
     * @throws IOException 
     */
    public IJobInfo renderDocX(String docxName, String dataSource, OutputStream outputFile, Properties properties) throws IOException
    {
        // The Properties are copied into a plain String map before the call because the wrapper
        // takes Map<String, String>, not Properties.
        Map<String, String> map = buildMap(properties);
        return m_Logic.renderDocX(docxName, dataSource, map, outputFile);
    }
    
    
    /**
     * Render a report to the given output format to outputFile.
     * 
     * @param reportName
     * @param outputFormat
     * @param outputFile
     * @param properties
     * @return  A JobInfo object describing the status of the render job
     * @throws IOException 
     */
    public IJobInfo renderReport(String reportName, String outputFormat, OutputStream outputFile, Properties properties) throws IOException
    {
        Map<String, String> map = buildMap(properties);
        // No metadata is exposed by this API, so a fresh empty map is sent for the metadata
        // argument on every call.
        Map<String, String> metadata = new HashMap<String, String>();
        return m_Logic.renderReport(reportName, outputFormat, map, metadata, outputFile);
    }

    /** 
     * Render a datasource's output to outputFile.
     *
     * @param dataSource
     * @param outputFile
     * @param properties
     * @return  A JobInfo object describing the status of the render job
     * @throws IOException 
     */
    public IJobInfo  generateData(String dataSource, OutputStream outputFile, Properties properties) throws IOException
    {
        Map<String, String> map = buildMap(properties);
        return m_Logic.generateData(dataSource, map, outputFile);
    }
    
    @Deprecated
    private Map<String, String> buildMap(Properties properties)
    {
        Map<String, String> map = new HashMap<String, String>();
        // stringPropertyNames includes keys from the Properties defaults chain and skips entries
        // whose key or value is not a String, so only string pairs reach the map.
        Set<String> keys = properties.stringPropertyNames();
        
        for (String key : keys)
        {
            // Keys come from a Set, so each key is put once; getProperty resolves the value
            // through defaults, matching how the key was listed.
            map.put(key, properties.getProperty(key));
        }
        
        return map;
    }
}
