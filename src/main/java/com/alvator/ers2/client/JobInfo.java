/*
 * Holds one job's reported properties by name and answers typed lookups on them, refusing names
 * outside the fixed PROPERTY_NAMES list. The same list tells RepertoireClientImpl which response
 * headers to collect, and because it collects them in the list's order, getPropertyNames returns
 * them in that order.
 */
package com.alvator.ers2.client;

import com.alvator.report2.runtime.IJobInfo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JobInfo holds the properties of one job, as the repertoire reported them.
 */
public class JobInfo implements IJobInfo
{
    /** Every property name that IJobInfo defines. */
    public static final List<String> PROPERTY_NAMES = Arrays.asList(NAME, ID, PAGE_COUNT, RECORD_COUNT,
        MIME_TYPE, BYTE_SIZE, ELAPSED_TIME, LOG_FILE, STATUS_CODE, PROGRESS, RESULT, RESULT_UNZIPPED);

    private final Map<String, String> m_Properties;

    /** @param properties The job's property values by name */
    public JobInfo(Map<String, String> properties)
    {
        // Copies the map, so later changes to the caller's map do not reach the job, and keeps its
        // insertion order.
        m_Properties = new LinkedHashMap<String, String>(properties);
    }

    /** @return The property's value, or null when the job has none */
    public String getString(String property) throws IllegalArgumentException
    {
        // An unknown name throws even where the map would simply lack it; a known but unreported
        // one gives null.
        if (!PROPERTY_NAMES.contains(property))
        {
            throw new IllegalArgumentException("Unknown job property: " + property);
        }
        return m_Properties.get(property);
    }

    /** @return The property's value, or NOVALUE when the job has none */
    public int getInteger(String property) throws IllegalArgumentException
    {
        String value = getString(property);
        // A value that is not a number throws NumberFormatException, itself an
        // IllegalArgumentException.
        return value == null ? NOVALUE : Integer.parseInt(value);
    }

    /** @return The property's value, or NOVALUE when the job has none */
    public long getLong(String property) throws IllegalArgumentException
    {
        String value = getString(property);
        return value == null ? NOVALUE : Long.parseLong(value);
    }

    /** @return The names of the properties this job holds */
    public String[] getPropertyNames()
    {
        return m_Properties.keySet().toArray(new String[0]);
    }
}
