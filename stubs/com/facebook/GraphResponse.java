// Stand-in for the Facebook SDK's Graph API response.
package com.facebook;

public class GraphResponse {
    public final GraphRequest request;
    public final String error;

    public GraphResponse(GraphRequest request, String error) {
        this.request = request;
        this.error = error;
    }
}
