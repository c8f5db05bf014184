/*
 * Its values are used in @Param annotations to place each annotated field in the request.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * Where a request parameter goes: the query string (GET) or the form body (POST).
 */
public enum HttpMethod {
    GET,
    POST
}
