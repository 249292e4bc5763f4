/*
 * Starts the app's React host before each test and calls the "Ar" module's methods through
 * callJsWithPromise. call waits for each promise to settle. resolved and rejected then check how
 * it settled and return the value or compare the rejection message. The tests cover plain results,
 * a missing config file that resolves false, geometry answers, and rejection messages for empty or
 * null input.
 */
package com.dorverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.PromiseImpl;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JavaScript's calls of the "Ar" module reach the autorouting library. */
@RunWith(RobolectricTestRunner.class)
public class ArModuleTest {
  private ReactHost host;

  @Before
  public void startHost() {
    // The cast holds because the test application is a ReactApplication. start must run before any
    // call reaches a module.
    host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactHost();
    host.start();
  }

  /** Calls Ar.method as JavaScript does and waits for the promise, which may settle on a thread. */
  private PromiseImpl call(String method, Object... args) throws InterruptedException {
    PromiseImpl promise = host.callJsWithPromise("Ar", method, args);
    // await returns false if the promise has not settled within the limit. The test then fails
    // with the method name instead of hanging.
    assertTrue(method + " settles", promise.await(5000));
    return promise;
  }

  private Object resolved(String method, Object... args) throws InterruptedException {
    PromiseImpl promise = call(method, args);
    // promise.toString() becomes the failure message, so an unexpected rejection shows what it
    // carried.
    assertTrue(promise.toString(), promise.isResolved());
    return promise.getValue();
  }

  private void rejected(String message, String method, Object... args) throws InterruptedException {
    PromiseImpl promise = call(method, args);
    assertTrue(promise.toString(), promise.isRejected());
    assertEquals(message, promise.getMessage());
  }

  @Test
  public void multiplyResolvesTheProduct() throws Exception {
    // The expected value is the Integer 42, so this also checks that the module resolves an
    // integer, not the double 42.0.
    assertEquals(42, resolved("multiply", 6.0, 7.0));
  }

  @Test
  public void routerInitsAndRoutes() throws Exception {
    // An empty temp file is enough for init to resolve true. The same path with a suffix that does
    // not exist resolves false instead of rejecting.
    File config = File.createTempFile("router", ".json");
    config.deleteOnExit();
    assertEquals(true, resolved("routerInitFromConfigPath", config.getPath()));
    assertEquals(false, resolved("routerInitFromConfigPath", config.getPath() + ".missing"));
    assertEquals(true, resolved("routerInit"));
    assertEquals("{\"from\":1}", resolved("routerRoute", "{\"from\":1}"));
  }

  @Test
  public void shortestPathFinderAnswersOnItsOwnThreads() throws Exception {
    // The polygon is a 10 by 20 rectangle. (5, 15) lies inside it, and (15, 5) lies outside
    // because 15 exceeds 10 in the first coordinate.
    assertEquals(true, resolved("shortestPathFinderInit", "[[0,0],[0,20],[10,20],[10,0]]"));
    assertEquals(true, resolved("shortestPathFinderIsPointInPolygon", 5.0, 15.0));
    assertEquals(false, resolved("shortestPathFinderIsPointInPolygon", 15.0, 5.0));
    assertEquals("[[1,2.5],[3,4]]", resolved("shortestPathFinderGetShortestPath", 1.0, 2.5, 3.0, 4.0));
  }

  @Test
  public void nativeFailuresRejectWithTheirMessage() throws Exception {
    rejected("config path is empty", "routerInitFromConfigPath", "");
    // The (Object) cast passes a single null argument; without it, the null would be taken as the
    // varargs array itself.
    rejected("route request is null", "routerRoute", (Object) null);
    rejected("polygon is null", "shortestPathFinderInit", (Object) null);
  }
}
