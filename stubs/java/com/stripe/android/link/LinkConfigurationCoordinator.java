/*
 * Stand-in for Stripe's com.stripe.android.link.LinkConfigurationCoordinator, written from its
 * caller DefaultLogLinkGlobalHoldbackExposure_Factory, which only passes it along. Nothing is
 * called on it, so it is an empty interface.
 */
package com.stripe.android.link;

public interface LinkConfigurationCoordinator {
}
