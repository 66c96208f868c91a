/*
 * One page of a Graph API album listing: album ids, paging links, and the GraphResponse attached
 * afterwards through setResponse.
 */
package com.jalderen.jalderen.model;

import com.facebook.GraphResponse;

import java.util.List;

public class FbAlbumPage {

    private FbPage paging;
    private List<FbAlbumId> data;
    private GraphResponse response;

    public FbPage getPaging() {
        return paging;
    }

    public List<FbAlbumId> getData() {
        return data;
    }

    public GraphResponse getResponse() {
        return response;
    }

    public void setResponse(GraphResponse response) {
        this.response = response;
    }

    public boolean hasNextpage() {
        // A missing paging block counts as having no next page.
        if (paging == null) {
            return false;
        }

        return paging.getNextPage() != null;
    }
}
