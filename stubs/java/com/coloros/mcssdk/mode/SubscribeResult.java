package com.coloros.mcssdk.mode;

/**
 * Stands in for the OPPO push SDK's subscribe result (SubscribeResult).
 */
public class SubscribeResult {
}
