/*
 * Holds one fixed Authorization header value, scheme included; subclasses and
 * RepertoireClientImpl.UserPasswordJ build it, and RepertoireClientImpl sends it unchanged with
 * every request.
 */
package com.alvator;

/**
 * Credentials for the repertoire, held as the HTTP Authorization header value that carries them.
 */
public class Credentials
{
    private final String m_Authorization;

    /** @param authorization Authorization header value, scheme included */
    protected Credentials(String authorization)
    {
        m_Authorization = authorization;
    }

    /** @return The Authorization header value */
    public String getAuthorization()
    {
        return m_Authorization;
    }
}
