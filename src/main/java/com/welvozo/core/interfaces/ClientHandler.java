/*
 * Empty type taken by AppController's setClientHandler and clearClientHandler.
 */
package com.welvozo.core.interfaces;

public interface ClientHandler {
}
