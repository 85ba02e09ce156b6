/*
 * Turns an API token into credentials sent as the header value "Bearer TOKEN".
 */
package com.alvator;

/**
 * An API token for the repertoire, sent as a Bearer token.
 */
public class APIToken extends Credentials
{
    /** @param token API token for the repertoire */
    public APIToken(String token)
    {
        super("Bearer " + token);
    }
}
