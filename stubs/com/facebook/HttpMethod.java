package com.facebook;

/**
 * Stand-in for the Facebook SDK's HttpMethod: the method of a GraphRequest. The Graph stand-in
 * answers GET requests only.
 */
public enum HttpMethod {
    GET, POST, DELETE
}
