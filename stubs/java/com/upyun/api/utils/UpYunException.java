// Stand-in for the UpYun form-upload SDK (not on Maven Central): uploads to the stand-in web server.
package com.upyun.api.utils;

/**
 * Failure building a policy or uploading.
 */
public class UpYunException extends Exception {

    private static final long serialVersionUID = 1L;

    public UpYunException(String message) {
        super(message);
    }
}
