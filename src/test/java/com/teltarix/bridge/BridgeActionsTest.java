package com.teltarix.bridge;

import static org.junit.Assert.assertEquals;

import com.teltarix.KGResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeActionsTest {

    /**
     * A Long value, so the echoed content equals the boxed 7L.
     */
    private static final Map<String, Object> PARAMS = Collections.<String, Object>singletonMap("key", 7L);

    @Test
    public void registeredActionGetsParamsAndItsResultComesBack() {
        BridgeActions.register("Test://Bridge.echo", (activity, context) -> KGResult.successWith(context.get("key")));

        KGResult<?> result = BridgeActions.dispatch("Test://Bridge.echo", PARAMS);

        assertEquals(200, result.getCode());
        assertEquals(7L, result.getContent());
    }

    @Test
    public void unknownUriGives4000() {
        assertEquals(4000, BridgeActions.dispatch("Test://Bridge.unknown", PARAMS).getCode());
    }

    @Test
    public void throwingActionGives4001() {
        BridgeActions.register("Test://Bridge.throws", (activity, context) -> {
            throw new IllegalStateException("boom");
        });

        KGResult<?> result = BridgeActions.dispatch("Test://Bridge.throws", PARAMS);

        assertEquals(4001, result.getCode());
        // The desc is the class name, then ": ", then the message, as Throwable.toString gives.
        assertEquals("java.lang.IllegalStateException: boom", result.getDesc());
    }
}
