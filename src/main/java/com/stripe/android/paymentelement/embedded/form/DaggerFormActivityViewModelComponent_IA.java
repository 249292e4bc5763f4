/*
 * Empty final class; it declares no fields and no methods.
 */
package com.stripe.android.paymentelement.embedded.form;

public final class DaggerFormActivityViewModelComponent_IA {
}
