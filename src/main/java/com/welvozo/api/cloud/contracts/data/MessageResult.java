package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of the cloud service; the app reads none of its fields.
 */
public class MessageResult {
}
