/*
 * Holds the status code, body and message of one HTTP exchange; toString shows the code and body
 * but leaves out the message.
 */
package com.mx.garralia.webutil;

public final class ResponseResult {

    public int    responseCode;
    public String responseBody;
    public String message;

    @Override
    public final String toString() {
        return (new StringBuilder()).append("ResponseResult [responseCode=").append(responseCode).append(", responseBody=").append(responseBody).append("]").toString();
    }
}
