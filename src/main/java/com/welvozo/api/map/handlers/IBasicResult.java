/*
 * Reports an untyped result on success, or an error code and message on failure.
 */
package com.welvozo.api.map.handlers;

public interface IBasicResult {
  void succeed(Object result);
  void fail(int errorCode, String errorMessage);
}
