/*
 * Stand-in for Google's UMP FormError: why a consent form was not shown.
 */
package com.google.android.ump;

public class FormError {

    static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
