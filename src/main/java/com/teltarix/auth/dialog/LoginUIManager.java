/*
 * Declares an empty public class with no fields or methods.
 */
package com.teltarix.auth.dialog;

public class LoginUIManager {
}
