package com.teltarix;

/**
 * Holds no members; the promotion tasks and bridge actions are the KGPromotionUI$N classes.
 */
public class KGPromotionUI {
}
