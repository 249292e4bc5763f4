/*
 * Stand-in for Stripe's com.stripe.android.core.Logger, written from its caller
 * DefaultLogLinkGlobalHoldbackExposure_Factory, which only passes it along. Nothing is called on
 * it, so it is an empty interface.
 */
package com.stripe.android.core;

/**
 * Stripe's Logger declares debug, info, warning and error methods; this one declares none.
 */
public interface Logger {
}
