/*
 * Stand-in for Stripe's com.stripe.android.paymentsheet.state.RetrieveCustomerEmail, written from
 * its caller DefaultLogLinkGlobalHoldbackExposure_Factory, which only passes it along. Nothing is
 * called on it, so it is an empty interface.
 */
package com.stripe.android.paymentsheet.state;

public interface RetrieveCustomerEmail {
}
