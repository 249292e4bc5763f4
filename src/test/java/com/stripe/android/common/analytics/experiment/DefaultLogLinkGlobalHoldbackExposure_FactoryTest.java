/*
 * Checks that the Dagger factory for DefaultLogLinkGlobalHoldbackExposure passes each dependency
 * through unchanged. Dependencies come either from providers through create and get, or from plain
 * values through newInstance. assertBuiltFrom compares every getter by identity against the test's
 * fields. The logger is passed in, so a test can swap it between builds.
 */
package com.stripe.android.common.analytics.experiment;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.stripe.android.core.Logger;
import com.stripe.android.link.LinkConfigurationCoordinator;
import com.stripe.android.link.repositories.LinkRepository;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import com.stripe.android.paymentsheet.state.RetrieveCustomerEmail;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

/** The Dagger factory builds the holdback exposure from its providers or from values. */
public class DefaultLogLinkGlobalHoldbackExposure_FactoryTest {
  private final EventReporter reporter = new EventReporter() {};
  private final LinkRepository repository = new LinkRepository() {};
  private final RetrieveCustomerEmail email = new RetrieveCustomerEmail() {};
  private final LinkConfigurationCoordinator coordinator = new LinkConfigurationCoordinator() {};
  /**
   * Not final, because the provider lambdas read this field each time they are called; replacing
   * it shows whether get asks the providers again.
   */
  private Logger logger = new Logger() {};

  /**
   * Identity checks, so a copied or wrapped dependency fails just as a different one would.
   */
  private void assertBuiltFrom(DefaultLogLinkGlobalHoldbackExposure e, Logger expectedLogger) {
    assertSame(reporter, e.getEventReporter());
    assertSame(repository, e.getLinkDisabledApiRepository());
    assertSame(EmptyCoroutineContext.INSTANCE, e.getWorkContext());
    assertSame(email, e.getRetrieveCustomerEmail());
    assertSame(coordinator, e.getLinkConfigurationCoordinator());
    assertSame(EventReporter.Mode.DEFAULT, e.getMode());
    assertSame(expectedLogger, e.getLogger());
  }

  @Test
  public void getBuildsANewProductFromTheDaggerProvidersCurrentValuesEachTime() {
    DefaultLogLinkGlobalHoldbackExposure_Factory factory =
        DefaultLogLinkGlobalHoldbackExposure_Factory.create(
            () -> reporter, () -> repository, () -> EmptyCoroutineContext.INSTANCE, () -> email,
            () -> coordinator, () -> EventReporter.Mode.DEFAULT, () -> logger);
    // get calls every provider anew: once the logger is replaced, the next product holds the new
    // logger and is a different instance.
    DefaultLogLinkGlobalHoldbackExposure first = factory.get();
    assertBuiltFrom(first, logger);
    logger = new Logger() {};
    DefaultLogLinkGlobalHoldbackExposure second = factory.get();
    assertNotSame(first, second);
    assertBuiltFrom(second, logger);
  }

  @Test
  public void createTakesJavaxProvidersAndNewInstanceTakesValues() {
    // Typed as javax.inject.Provider to reach create's overload for that type; the other arguments
    // stay lambdas.
    javax.inject.Provider<Logger> loggers = () -> logger;
    assertBuiltFrom(
        DefaultLogLinkGlobalHoldbackExposure_Factory.create(
                () -> reporter, () -> repository, () -> EmptyCoroutineContext.INSTANCE,
                () -> email, () -> coordinator, () -> EventReporter.Mode.DEFAULT, loggers)
            .get(),
        logger);
    // newInstance takes the dependencies themselves, with no providers involved.
    assertBuiltFrom(
        DefaultLogLinkGlobalHoldbackExposure_Factory.newInstance(
            reporter, repository, EmptyCoroutineContext.INSTANCE, email, coordinator,
            EventReporter.Mode.DEFAULT, logger),
        logger);
  }
}
