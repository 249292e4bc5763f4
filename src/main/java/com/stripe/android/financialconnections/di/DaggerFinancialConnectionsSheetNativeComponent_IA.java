/*
 * Empty final class; it has no fields, methods or constructors.
 */
package com.stripe.android.financialconnections.di;

public final class DaggerFinancialConnectionsSheetNativeComponent_IA {
}
