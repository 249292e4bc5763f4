/*
 * Stand-in for Stripe's DefaultLogLinkGlobalHoldbackExposure, the product of the first commit's
 * DefaultLogLinkGlobalHoldbackExposure_Factory, written from that factory. It keeps what its
 * constructor is given, in the factory's argument order, and hands each back through a getter.
 */
package com.stripe.android.common.analytics.experiment;

import com.stripe.android.core.Logger;
import com.stripe.android.link.LinkConfigurationCoordinator;
import com.stripe.android.link.repositories.LinkRepository;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import com.stripe.android.paymentsheet.state.RetrieveCustomerEmail;

import kotlin.coroutines.CoroutineContext;

public final class DefaultLogLinkGlobalHoldbackExposure {
    private final EventReporter eventReporter;
    private final LinkRepository linkDisabledApiRepository;
    private final CoroutineContext workContext;
    private final RetrieveCustomerEmail retrieveCustomerEmail;
    private final LinkConfigurationCoordinator linkConfigurationCoordinator;
    private final EventReporter.Mode mode;
    private final Logger logger;

    public DefaultLogLinkGlobalHoldbackExposure(EventReporter eventReporter,
            LinkRepository linkDisabledApiRepository, CoroutineContext workContext,
            RetrieveCustomerEmail retrieveCustomerEmail,
            LinkConfigurationCoordinator linkConfigurationCoordinator, EventReporter.Mode mode,
            Logger logger) {
        this.eventReporter = eventReporter;
        this.linkDisabledApiRepository = linkDisabledApiRepository;
        this.workContext = workContext;
        this.retrieveCustomerEmail = retrieveCustomerEmail;
        this.linkConfigurationCoordinator = linkConfigurationCoordinator;
        this.mode = mode;
        this.logger = logger;
    }

    public EventReporter getEventReporter() {
        return eventReporter;
    }

    public LinkRepository getLinkDisabledApiRepository() {
        return linkDisabledApiRepository;
    }

    public CoroutineContext getWorkContext() {
        return workContext;
    }

    public RetrieveCustomerEmail getRetrieveCustomerEmail() {
        return retrieveCustomerEmail;
    }

    public LinkConfigurationCoordinator getLinkConfigurationCoordinator() {
        return linkConfigurationCoordinator;
    }

    public EventReporter.Mode getMode() {
        return mode;
    }

    public Logger getLogger() {
        return logger;
    }
}
