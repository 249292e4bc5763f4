/*
 * Declares an empty final class in this package, with no fields or methods.
 */
package com.jalrilin.slate;

public final class InstalledAppsModule_IA {

}
