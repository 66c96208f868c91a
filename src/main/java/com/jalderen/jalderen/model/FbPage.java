/*
 * Gson-mapped paging block holding the previous and next page links; either is null when absent.
 */
package com.jalderen.jalderen.model;

import com.google.gson.annotations.SerializedName;

public final class FbPage {

    @SerializedName("previous")
    private String previous;

    @SerializedName("next")
    private String next;

    public String getPreviousPage() {
        return this.previous;
    }

    public String getNextPage() {
        return this.next;
    }
}
