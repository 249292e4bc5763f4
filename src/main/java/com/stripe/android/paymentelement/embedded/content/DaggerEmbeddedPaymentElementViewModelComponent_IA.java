/*
 * Final class with an empty body and no members at all.
 */
package com.stripe.android.paymentelement.embedded.content;

public final class DaggerEmbeddedPaymentElementViewModelComponent_IA {
}
