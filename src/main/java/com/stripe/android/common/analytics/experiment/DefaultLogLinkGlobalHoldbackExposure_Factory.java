/*
 * Dagger factory that builds DefaultLogLinkGlobalHoldbackExposure from seven providers. The
 * constructor only stores the providers. get() asks each provider for one value, in constructor
 * order, and passes the values to newInstance, so every call builds a new object and calls each
 * provider again. The two create overloads differ only in the provider type they accept: the
 * javax.inject overload wraps each argument with Providers.asDaggerProvider. newInstance builds
 * the object from plain values, with no providers involved.
 */
package com.stripe.android.common.analytics.experiment;

import com.stripe.android.core.Logger;
import com.stripe.android.link.LinkConfigurationCoordinator;
import com.stripe.android.link.repositories.LinkRepository;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import com.stripe.android.paymentsheet.state.RetrieveCustomerEmail;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlin.coroutines.CoroutineContext;

public final class DefaultLogLinkGlobalHoldbackExposure_Factory implements Factory<DefaultLogLinkGlobalHoldbackExposure> {
  /**
   * Providers are held instead of values, so no dependency is looked up until get() is called.
   */
  private final Provider<EventReporter> eventReporterProvider;

  private final Provider<LinkRepository> linkDisabledApiRepositoryProvider;

  private final Provider<CoroutineContext> workContextProvider;

  private final Provider<RetrieveCustomerEmail> retrieveCustomerEmailProvider;

  private final Provider<LinkConfigurationCoordinator> linkConfigurationCoordinatorProvider;

  private final Provider<EventReporter.Mode> modeProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * Stores references only; no provider is invoked here, so creating the factory builds none of
   * the dependencies.
   */
  public DefaultLogLinkGlobalHoldbackExposure_Factory(Provider<EventReporter> eventReporterProvider,
      Provider<LinkRepository> linkDisabledApiRepositoryProvider,
      Provider<CoroutineContext> workContextProvider,
      Provider<RetrieveCustomerEmail> retrieveCustomerEmailProvider,
      Provider<LinkConfigurationCoordinator> linkConfigurationCoordinatorProvider,
      Provider<EventReporter.Mode> modeProvider, Provider<Logger> loggerProvider) {
    this.eventReporterProvider = eventReporterProvider;
    this.linkDisabledApiRepositoryProvider = linkDisabledApiRepositoryProvider;
    this.workContextProvider = workContextProvider;
    this.retrieveCustomerEmailProvider = retrieveCustomerEmailProvider;
    this.linkConfigurationCoordinatorProvider = linkConfigurationCoordinatorProvider;
    this.modeProvider = modeProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public DefaultLogLinkGlobalHoldbackExposure get() {
    // Arguments must stay in newInstance's parameter order. All seven types differ, including
    // EventReporter and EventReporter.Mode, so a swapped pair fails to compile instead of passing
    // the wrong value.
    return newInstance(eventReporterProvider.get(), linkDisabledApiRepositoryProvider.get(), workContextProvider.get(), retrieveCustomerEmailProvider.get(), linkConfigurationCoordinatorProvider.get(), modeProvider.get(), loggerProvider.get());
  }

  public static DefaultLogLinkGlobalHoldbackExposure_Factory create(
      Provider<EventReporter> eventReporterProvider,
      Provider<LinkRepository> linkDisabledApiRepositoryProvider,
      Provider<CoroutineContext> workContextProvider,
      Provider<RetrieveCustomerEmail> retrieveCustomerEmailProvider,
      Provider<LinkConfigurationCoordinator> linkConfigurationCoordinatorProvider,
      Provider<EventReporter.Mode> modeProvider, Provider<Logger> loggerProvider) {
    return new DefaultLogLinkGlobalHoldbackExposure_Factory(eventReporterProvider, linkDisabledApiRepositoryProvider, workContextProvider, retrieveCustomerEmailProvider, linkConfigurationCoordinatorProvider, modeProvider, loggerProvider);
  }

  /**
   * Wrapping every javax.inject provider lets both overloads store the same field types and
   * produce factories that behave the same way.
   */
  public static DefaultLogLinkGlobalHoldbackExposure_Factory create(
      javax.inject.Provider<EventReporter> eventReporterProvider,
      javax.inject.Provider<LinkRepository> linkDisabledApiRepositoryProvider,
      javax.inject.Provider<CoroutineContext> workContextProvider,
      javax.inject.Provider<RetrieveCustomerEmail> retrieveCustomerEmailProvider,
      javax.inject.Provider<LinkConfigurationCoordinator> linkConfigurationCoordinatorProvider,
      javax.inject.Provider<EventReporter.Mode> modeProvider,
      javax.inject.Provider<Logger> loggerProvider) {
    return new DefaultLogLinkGlobalHoldbackExposure_Factory(Providers.asDaggerProvider(eventReporterProvider), Providers.asDaggerProvider(linkDisabledApiRepositoryProvider), Providers.asDaggerProvider(workContextProvider), Providers.asDaggerProvider(retrieveCustomerEmailProvider), Providers.asDaggerProvider(linkConfigurationCoordinatorProvider), Providers.asDaggerProvider(modeProvider), Providers.asDaggerProvider(loggerProvider));
  }

  /**
   * Passes its seven arguments straight to the constructor, in the same order, and returns the new
   * object.
   */
  public static DefaultLogLinkGlobalHoldbackExposure newInstance(EventReporter eventReporter,
      LinkRepository linkDisabledApiRepository, CoroutineContext workContext,
      RetrieveCustomerEmail retrieveCustomerEmail,
      LinkConfigurationCoordinator linkConfigurationCoordinator, EventReporter.Mode mode,
      Logger logger) {
    return new DefaultLogLinkGlobalHoldbackExposure(eventReporter, linkDisabledApiRepository, workContext, retrieveCustomerEmail, linkConfigurationCoordinator, mode, logger);
  }
}
