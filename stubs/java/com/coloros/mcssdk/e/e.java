package com.coloros.mcssdk.e;

/**
 * Stands in for the OPPO push SDK's subscribe result (SubscribeResult).
 */
public class e {
}
