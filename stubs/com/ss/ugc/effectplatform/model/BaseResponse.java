// Stands in for the effect SDK's checked response: status code 0 means success.
package com.ss.ugc.effectplatform.model;

public interface BaseResponse {
    int getStatusCode();

    String getResponseMessage();

    default boolean checkStatusCode() {
        return getStatusCode() == 0;
    }
}
