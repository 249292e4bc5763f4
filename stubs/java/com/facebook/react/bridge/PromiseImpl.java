// Stand-in for React Native's com.facebook.react.bridge.PromiseImpl, for running on a JVM under
// Robolectric. Instead of calling back into JavaScript it keeps its outcome: the resolved value,
// or the reject code and message. As on the bridge, only the first outcome counts, and a value
// that JavaScript cannot receive is refused (the exception goes back to the caller).
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PromiseImpl implements Promise {
  private static final String DEFAULT_CODE = "EUNSPECIFIED";

  private final CountDownLatch mSettled = new CountDownLatch(1);
  private boolean mResolved;
  private Object mValue;
  private String mCode;
  private String mMessage;

  @Override
  public void resolve(Object value) {
    Arguments.typeOf(value);
    synchronized (this) {
      if (isSettled()) {
        return;
      }
      mResolved = true;
      mValue = value;
      mSettled.countDown();
    }
  }

  @Override
  public void reject(String code, String message) {
    settleRejected(code, message, null);
  }

  @Override
  public void reject(String code, Throwable throwable) {
    settleRejected(code, null, throwable);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    settleRejected(code, message, throwable);
  }

  @Override
  public void reject(Throwable throwable) {
    settleRejected(null, null, throwable);
  }

  @Override
  public void reject(String message) {
    settleRejected(null, message, null);
  }

  private void settleRejected(String code, String message, Throwable throwable) {
    synchronized (this) {
      if (isSettled()) {
        return;
      }
      mCode = code != null ? code : DEFAULT_CODE;
      // When neither a message nor a throwable with one is given, the message stays null. React
      // Native's PromiseImpl falls back to a default message instead.
      mMessage = message != null ? message : throwable != null ? throwable.getMessage() : null;
      mSettled.countDown();
    }
  }

  /** Waits until the promise is resolved or rejected; false when the time runs out first. */
  public boolean await(long timeoutMillis) throws InterruptedException {
    return mSettled.await(timeoutMillis, TimeUnit.MILLISECONDS);
  }

  public boolean isSettled() {
    return mSettled.getCount() == 0;
  }

  public synchronized boolean isResolved() {
    return isSettled() && mResolved;
  }

  public synchronized boolean isRejected() {
    return isSettled() && !mResolved;
  }

  public synchronized Object getValue() {
    return mValue;
  }

  public synchronized String getCode() {
    return mCode;
  }

  public synchronized String getMessage() {
    return mMessage;
  }

  @Override
  public synchronized String toString() {
    if (!isSettled()) {
      return "Promise(pending)";
    }
    if (mResolved) {
      return "Promise(resolved " + mValue + ")";
    }
    return "Promise(rejected " + mCode + ": " + mMessage + ")";
  }
}
