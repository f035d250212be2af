/*
 * JUnit runs the superclass's @Before first, so start here runs after the server and activity are
 * ready.
 */
package com.teltarix;

import org.junit.Before;

/** A game that has started the SDK before each test. */
public abstract class StartedSdkTestBase extends SdkTestBase {

    @Before
    public void startGame() throws Exception {
        start();
    }
}
