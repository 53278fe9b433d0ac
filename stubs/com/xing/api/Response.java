// Stand-in for the XING API client's Response (com.xing.api, not served): the parsed result of a call.
package com.xing.api;

public class Response<RT, ET> {
    private final RT body;

    public Response(RT body) {
        this.body = body;
    }

    public RT body() {
        return body;
    }
}
