/*
 * Empty final class with no members; it defines no behavior.
 */
package com.stripe.android.link.injection;

public final class DaggerNativeLinkComponent_IA {
}
