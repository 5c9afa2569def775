// Stand-in for Google Play services' exception for a Play services that needs repair.
package com.google.android.gms.common;

/**
 * Unlike the Play services class, this exception carries no repair intent or status code.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
