/*
 * Final class with no members; there is nothing here to call.
 */
package com.stripe.android.paymentelement.embedded.manage;

public final class DaggerManageComponent_IA {
}
