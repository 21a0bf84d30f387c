/*
 * Holds the outcome of an HTTP request, from the raw connection and response code to the parsed
 * body. It turns the error state into a localized title and description for display. Both public
 * getters rebuild the same two-element array, with the title at index 0 and the description at
 * index 1.
 */
package com.obsatix.kindertap.utils;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestResult {

    public RequestResult() {
    }

    public HttpURLConnection urlConnection = null; // status, responseCode, headers, cookies...
    /**
     * Starts as GENERAL, so a result that is never filled in reports the generic loading error.
     */
    public RequestError error = RequestError.GENERAL;
    /**
     * Stays -1 until a response code is known.
     */
    public int responseCode = -1;
    public String errorType = null;
    public String errorMex = null;
    public String responseString = null; // response as string
    public JSONObject responseJSONObject = null; // response as JSONObject
    public JSONArray responseJSONArray = null; // response as JSONArray

    public String getErrorTitle() {
        return getErrorTitleAndDescription()[0];
    }

    public String getErrorDescription() {
        return getErrorTitleAndDescription()[1];
    }

    private String[] getErrorTitleAndDescription() {
        // For API_ERROR_TYPE, errorType must be non-null. It is compared case-insensitively with
        // the RequestUtils.ErrorType names, and any unmatched value falls through to the generic
        // message below.
        if (error == RequestError.API_ERROR_TYPE) {
            // Unauthorized errors
            if (errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_ADULT_NOT_AUTHORIZED.toString()) ||
                    errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_ADULT_BAD_TYPE.toString()) ||
                    errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_ADULT_DISABLED.toString()) ||
                    errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_SUBSCRIPTION_DISABLED.toString())) {
                // Descriptions in this branch end with the raw errorType in parentheses on a new
                // line, after the localized text.
                return new String[]{App.getContext().getString(R.string.msg_data_not_available),
                        App.getContext().getString(R.string.msg_unauthorized) + "\n(" + errorType + ")"};
                // Service not active
            } else if (errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_CUSTOMER_DISABLED.toString()) ||
                    errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_API_DISABLED.toString())) {
                return new String[]{App.getContext().getString(R.string.msg_data_not_available),
                        App.getContext().getString(R.string.translate_service_not_active) + "\n(" + errorType + ")"};
                // Expired
            } else if (errorType.equalsIgnoreCase(RequestUtils.ErrorType.ADULT_PASSWORD_EXPIRED.toString())) {
                return new String[]{App.getContext().getString(R.string.msg_data_not_available),
                        App.getContext().getString(R.string.credentials_password_expired_period_info) + "\n(" + errorType + ")"};
            }
        } else if (error == RequestError.FORBIDDEN) {
            // FORBIDDEN shares the unauthorized description, but without an error type suffix.
            return new String[]{App.getContext().getString(R.string.msg_data_not_available),
                    App.getContext().getString(R.string.msg_unauthorized)};
        } else if (error == RequestError.API_SERVICE_UNAVAILABLE) {
            return new String[]{App.getContext().getString(R.string.msg_api_service_unavailable),
                    App.getContext().getString(R.string.msg_temporary_error)};
        }
        // Otherwise
        return new String[]{App.getContext().getString(R.string.msg_error_while_loading_data),
                App.getContext().getString(R.string.msg_check_connection_and_try_again)};
    }

    /**
     * Every value other than API_ERROR_TYPE, FORBIDDEN and API_SERVICE_UNAVAILABLE, including
     * TIMEOUT, NOT_REACHABLE and OFFLINE, gets the generic connection message from
     * getErrorTitleAndDescription.
     */
    public enum RequestError {
        NO,
        TIMEOUT,
        NOT_REACHABLE,
        OFFLINE,
        API_SERVICE_UNAVAILABLE,
        API_ERROR_TYPE,
        FORBIDDEN,
        GENERAL
    }
}
