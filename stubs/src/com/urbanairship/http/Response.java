// Stand-in for the Urban Airship SDK's HTTP response: status and body text.
package com.urbanairship.http;

public class Response {
    private final int status;
    private final String body;

    Response(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
