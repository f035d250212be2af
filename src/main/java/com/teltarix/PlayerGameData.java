package com.teltarix;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.log.PlayerLogManager;

public class PlayerGameData {
    /**
     * Tag for this class's log lines.
     */
    static final String SDK_NAME = "PlayerGameData";

    /**
     * Created eagerly; it carries no fields, since every method here is static.
     */
    private static final PlayerGameData INSTANCE = new PlayerGameData();

    static PlayerGameData getInstance() {
        return INSTANCE;
    }

    /**
     * Private so INSTANCE is the only object of this class.
     */
    private PlayerGameData() {}

    public static void setLevel(int level) {
        KGLogger.debug(PlayerGameData.SDK_NAME, "setLevel: " + level);

        try {
            // Stored under the key playerLv, which getLevel reads back; the key differs from the
            // method name.
            PlayerLogManager.setPlayerData("playerLv", level);
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
        }
    }

    public static void setGrade(int grade) {
        KGLogger.debug(PlayerGameData.SDK_NAME, "setGrade: " + grade);

        try {
            // A failure to store is only logged, so callers cannot tell a dropped grade from a
            // stored one.
            PlayerLogManager.setPlayerData("grade", grade);
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
        }
    }

    public static void setCohort1(String cohort) {
        KGLogger.debug(PlayerGameData.SDK_NAME, "setCohort1: " + cohort);

        try {
            // A null cohort is passed on unchanged; getCohort1 returns null both for that and for
            // an unset key.
            PlayerLogManager.setPlayerData("cohort1", cohort);
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
        }
    }

    public static void setCohort2(String cohort) {
        KGLogger.debug(PlayerGameData.SDK_NAME, "setCohort2: " + cohort);

        try {
            // Same pattern as setCohort1, under key cohort2.
            PlayerLogManager.setPlayerData("cohort2", cohort);
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
        }
    }

    public static void setCohort3(String cohort) {
        KGLogger.debug(PlayerGameData.SDK_NAME, "setCohort3: " + cohort);

        try {
            // Same pattern as setCohort1, under key cohort3.
            PlayerLogManager.setPlayerData("cohort3", cohort);
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
        }
    }

    public static void setCohort4(String cohort) {
        KGLogger.debug(PlayerGameData.SDK_NAME, "setCohort4: " + cohort);

        try {
            // Same pattern as setCohort1, under key cohort4.
            PlayerLogManager.setPlayerData("cohort4", cohort);
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
        }
    }

    public static void setCohort5(String cohort) {
        KGLogger.debug(PlayerGameData.SDK_NAME, "setCohort5: " + cohort);

        try {
            // Same pattern as setCohort1, under key cohort5.
            PlayerLogManager.setPlayerData("cohort5", cohort);
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
        }
    }

    public static int getLevel() {
        try {
            Object value = PlayerLogManager.getPlayerData("playerLv");

            // Only an Integer counts; a missing key or a value stored as another type, such as a
            // Long, reads back as 0, the same as an explicit level 0.
            return (value instanceof Integer) ? ((int) value) : 0;
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
            return 0;
        }
    }

    public static int getGrade() {
        try {
            Object value = PlayerLogManager.getPlayerData("grade");

            // Same rule as getLevel: anything but an Integer under grade gives 0.
            return (value instanceof Integer) ? ((int) value) : 0;
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
            return 0;
        }
    }

    public static String getCohort1() {
        try {
            Object value = PlayerLogManager.getPlayerData("cohort1");

            // Any non-String value, or none at all, gives null.
            return (value instanceof String) ? ((String) value) : null;
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
            return null;
        }
    }

    public static String getCohort2() {
        try {
            Object value = PlayerLogManager.getPlayerData("cohort2");

            // Same rule as getCohort1, for key cohort2.
            return (value instanceof String) ? ((String) value) : null;
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
            return null;
        }
    }

    public static String getCohort3() {
        try {
            Object value = PlayerLogManager.getPlayerData("cohort3");

            // Same rule as getCohort1, for key cohort3.
            return (value instanceof String) ? ((String) value) : null;
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
            return null;
        }
    }

    public static String getCohort4() {
        try {
            Object value = PlayerLogManager.getPlayerData("cohort4");

            // Same rule as getCohort1, for key cohort4.
            return (value instanceof String) ? ((String) value) : null;
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
            return null;
        }
    }

    public static String getCohort5() {
        try {
            Object value = PlayerLogManager.getPlayerData("cohort5");

            // Same rule as getCohort1, for key cohort5.
            return (value instanceof String) ? ((String) value) : null;
        } catch (Exception e) {
            KGLogger.debug(PlayerGameData.SDK_NAME, e.toString(), e);
            return null;
        }
    }

    /**
     * Binds fourteen names, one per getter and setter above, each to a new handler object; the get
     * handlers answer with JSON and the set handlers return success.
     */
    static void registerBridges() {
        BridgeActions.register("Zinny://PlayerGameData.setLevel", new SetLevelHandler());
        BridgeActions.register("Zinny://PlayerGameData.setGrade", new SetGradeHandler());
        BridgeActions.register("Zinny://PlayerGameData.setCohort1", new SetCohort1Handler());
        BridgeActions.register("Zinny://PlayerGameData.setCohort2", new SetCohort2Handler());
        BridgeActions.register("Zinny://PlayerGameData.setCohort3", new SetCohort3Handler());
        BridgeActions.register("Zinny://PlayerGameData.setCohort4", new SetCohort4Handler());
        BridgeActions.register("Zinny://PlayerGameData.setCohort5", new SetCohort5Handler());
        BridgeActions.register("Zinny://PlayerGameData.getLevel", new GetLevelHandler());
        BridgeActions.register("Zinny://PlayerGameData.getGrade", new GetGradeHandler());
        BridgeActions.register("Zinny://PlayerGameData.getCohort1", new GetCohort1Handler());
        BridgeActions.register("Zinny://PlayerGameData.getCohort2", new GetCohort2Handler());
        BridgeActions.register("Zinny://PlayerGameData.getCohort3", new GetCohort3Handler());
        BridgeActions.register("Zinny://PlayerGameData.getCohort4", new GetCohort4Handler());
        BridgeActions.register("Zinny://PlayerGameData.getCohort5", new GetCohort5Handler());
    }
}
