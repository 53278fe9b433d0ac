// Stand-in for the XING API client's Callback (com.xing.api, not served): the members the app calls.
package com.xing.api;

public interface Callback<RT, ET> {
    void onResponse(Response<RT, ET> response);

    void onFailure(Throwable t);
}
