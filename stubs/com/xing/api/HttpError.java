// Stand-in for the XING API client's HttpError (com.xing.api, not served): the error type of a call.
package com.xing.api;

public class HttpError {
}
