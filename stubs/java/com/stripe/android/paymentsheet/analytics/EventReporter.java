/*
 * Stand-in for Stripe's com.stripe.android.paymentsheet.analytics.EventReporter, written from its
 * caller DefaultLogLinkGlobalHoldbackExposure_Factory, which only passes it and its nested Mode
 * along. Nothing is called on either: EventReporter is an empty interface, and Mode is an enum
 * with one stand-in value so that a caller has a mode to give.
 */
package com.stripe.android.paymentsheet.analytics;

public interface EventReporter {
    enum Mode {
        DEFAULT
    }
}
