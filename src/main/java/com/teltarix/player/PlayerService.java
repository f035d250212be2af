/*
 * Holds a single static appId and has no methods.
 */
package com.teltarix.player;

public class PlayerService {
    public static String appId;
}
