package com.igexin.push.detect;

/**
 * Stands in for the Getui SDK's detection outcomes.
 */
public enum DetectStatus {
    SUCCESS, FAILED, EXCEPTION
}
