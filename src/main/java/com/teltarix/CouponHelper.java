/*
 * Declares an empty public class with no members or behavior.
 */
package com.teltarix;

public class CouponHelper {
}
