package com.alvator;

import com.alvator.ers2.client.JobInfo;

import java.io.OutputStream;
import java.util.Map;

/**
 * RepertoireClient provides the java api classes for the repertoire client functionality.  The
 * RepertoireClient is a wrapper around the repertoire client implementation.
 */
public class RepertoireClient
{
    // Defer to the repertoire client implementation class
    protected RepertoireClientImpl m_Impl;

    /** Constructor
     * 
     * @param repertoireService  Endpoint for the repertoire
     * @param licenseToken       API token for the repertoire
     */
    public RepertoireClient(String repertoireService, String licenseToken)
    {
        // Construct the API token credentials
        APIToken credentials = new APIToken(licenseToken);

        // Construct the implementation class
        m_Impl = new RepertoireClientImpl(repertoireService, credentials);
    }

    /** Constructor
     * 
     * @param repertoireService  Endpoint for the repertoire
     * @param userName           Name of user to authenticate
     * @param password           Password of user to authenticate
     * @param authenicationDomain String specifying an authentication domain for which the user should be found
     */
    public RepertoireClient(String repertoireService, String userName, String password, String authenicationDomain)
    {
        // Construct the userPassword credentials
        Credentials credentials = RepertoireClientImpl.UserPasswordJ(userName, password, authenicationDomain);

        // Construct the implementation class
        m_Impl = new RepertoireClientImpl(repertoireService, credentials);
    }    

    /**
     * Constructor
     * 
     * @param repertoireService Endpoint for the repertoire
     * @param userName          Name of user to authenticate
     * @param password          Password of user to authenticate
     */
    public RepertoireClient(String repertoireService, String userName, String password)
    {
        // Construct the userPassword credentials
        Credentials credentials = RepertoireClientImpl.UserPasswordJ(userName, password, null);

        // Construct the implementation class
        m_Impl = new RepertoireClientImpl(repertoireService, credentials);
    }    
    
    /**
     * Generates the output of a data source and writes it to the given stream.
     * @param datasource   Name of the data source to render
     * @param parameters   User defined parameters for the data source
     * @param outputFile   Stream to write the data source output to
     * @return             A JobInfo object describing the job
     */
    public JobInfo generateData(String datasource, Map<String, String> parameters, OutputStream outputFile)
    {
        // Delegates straight to the implementation; parameters and the stream pass through
        // unchanged, and the returned JobInfo comes from the implementation, so any error handling
        // or stream closing is decided there, not here.
        return m_Impl.generateDSJ(datasource, parameters, outputFile);
    }

    /**
     * Renders a report in the given output format and writes it to the given stream.
     * 
     * @param reportName
     * @param outputFormat
     * @param parameters
     * @param metadata
     * @param outputFile
     */
    public JobInfo  renderReport(String  reportName, 
        String  outputFormat,
        Map<String, String> parameters, 
        Map<String, String> metadata,
        OutputStream outputFile)
    {
        // The metadata map is passed alongside parameters as a separate argument; callers that
        // have no metadata still need to supply a map, as ERSClient does with an empty one.
        return m_Impl.renderRMLJ(reportName, outputFormat, parameters, metadata, outputFile);
    }
    

    /** Renders a docx template and writes it to the given stream.
     * 
     * @param reportName
     * @param dataSource
     * @param parameters
     * @param outputFile
     */
    public JobInfo  renderDocX(String  reportName, String dataSource, Map<String, String> parameters, OutputStream outputFile)
    {
        // The data source is passed separately from the template name, so the same template can be
        // rendered against different sources; output goes to the caller's stream, which this
        // wrapper never closes.
        return m_Impl.renderDocXJ(reportName, dataSource, parameters, outputFile);
    } 
}
