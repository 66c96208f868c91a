package com.jalderen.jalderen.api;

public final class NetworkConstants {

    /**
     * The base URL for all requests and resources
     */
    public static final String API_URL = System.getProperty("jalderen.api_url", "https://api.backend.example/api/");

    public static final String API_V2 = System.getProperty("jalderen.api_v2", "http://203.0.113.10:3000/api/");


    public static final boolean MOCK_WEBSERVICES = false;
}
