/*
 * Lists the four HTTP verbs a request can be sent with.
 */
package http;

public enum HttpMethod {
    POST, GET, PUT, DELETE
}
