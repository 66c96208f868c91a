/*
 * Builds a report body naming one user and a text message, plus the shared token and coordinates;
 * the setters return this class for chaining.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestUserReport extends BaseRequest {

    /**
     * The Java name reportId differs from the JSON key reported_id, so search by the key when
     * matching server fields.
     */
    @SerializedName("reported_id")
    int reportId;

    /**
     * Sent under the key message, not reportMessage.
     */
    @SerializedName("message")
    String reportMessage;

    /**
     * transient keeps the Context out of the JSON.
     */
    transient Context mContext;

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestUserReport setToken(String token) {
        return (RequestUserReport) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestUserReport setLatitude(double latitude) {
        return (RequestUserReport) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestUserReport setLongitude(double longitude) {
        return (RequestUserReport) super.setLongitude(longitude);
    }

    public RequestUserReport(Context context) {
        mContext = context;
    }

    public int getReportId() {
        return reportId;
    }

    public RequestUserReport setReportId(int reportId) {
        this.reportId = reportId;
        return this;
    }

    public String getReportMessage() {
        return reportMessage;
    }

    /**
     * Stored as given; a null message is not replaced with any default.
     */
    public RequestUserReport setReportMessage(String reportMessage) {
        this.reportMessage = reportMessage;
        return this;
    }

}
