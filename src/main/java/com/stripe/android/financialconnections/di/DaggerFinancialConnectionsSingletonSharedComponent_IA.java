/*
 * Final class with an empty body that exposes nothing to call.
 */
package com.stripe.android.financialconnections.di;

public final class DaggerFinancialConnectionsSingletonSharedComponent_IA {
}
