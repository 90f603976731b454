/*
 * Wraps an error message, optionally with its cause, in a subtype of the AWS SDK's
 * AmazonServiceException, so a handler that catches AmazonServiceException also catches it.
 */
package com.lorlenix.api.sdk.apigateway.rest;

import com.amazonaws.AmazonServiceException;

public class LAiGatewayException extends AmazonServiceException {

    private static final long serialVersionUID = 7439710040254940065L;

    public LAiGatewayException(String errorMessage) {
        super(errorMessage);
    }

    public LAiGatewayException(String errorMessage, Exception parentException) {
        super(errorMessage, parentException);
    }
}
