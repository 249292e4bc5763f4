/*
 * Empty final class with no members; it declares nothing callable.
 */
package com.stripe.android.financialconnections.di;

public final class DaggerFinancialConnectionsSheetComponent_IA {
}
