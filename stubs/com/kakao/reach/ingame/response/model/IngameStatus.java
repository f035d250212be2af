// Stand-in for the messenger SDK's IngameStatus (an outside SDK no registry serves).
package com.kakao.reach.ingame.response.model;

public class IngameStatus {
    private final WithGame withGame;
    private final String newAgreementTalkVersion;
    private final boolean enablePlusFriendPage;

    public IngameStatus(WithGame withGame, String newAgreementTalkVersion, boolean enablePlusFriendPage) {
        this.withGame = withGame;
        this.newAgreementTalkVersion = newAgreementTalkVersion;
        this.enablePlusFriendPage = enablePlusFriendPage;
    }

    public WithGame getWithGame() {
        return withGame;
    }

    public String getNewAgreementTalkVersion() {
        return newAgreementTalkVersion;
    }

    public boolean isEnablePlusFriendPage() {
        return enablePlusFriendPage;
    }

    public static class WithGame {
        private final boolean showNewBadge;
        private final String lastModifiedAt;
        private final String homeUrl;

        public WithGame(boolean showNewBadge, String lastModifiedAt, String homeUrl) {
            this.showNewBadge = showNewBadge;
            this.lastModifiedAt = lastModifiedAt;
            this.homeUrl = homeUrl;
        }

        public boolean isShowNewBadge() {
            return showNewBadge;
        }

        public String getLastModifiedAt() {
            return lastModifiedAt;
        }

        public String getHomeUrl() {
            return homeUrl;
        }
    }
}
