/*
 * Opens the community web page in a dialog that receives a POST body, then blocks until the
 * callback delivers a result. Before opening it checks login, the current player's IdP code, the
 * activity and a configured URL. Each failed check reports a coded failure through the same
 * callback instead of returning early, so every branch inside the try ends at the single wait at
 * the end. The callback stores the result in the shared waiter, and a success is returned as a map
 * holding its content under deepLinkUrl.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.util.StreamUtil;
import com.teltarix.util.ResultWaiter;
import com.teltarix.util.json.JSONObject;
import com.teltarix.web.CreateDialogRunnable;

import java.util.LinkedHashMap;
import java.util.Map;

final class CommunityViewAction implements BridgeAction {

    @Override
    public final KGResult<?> execute(final Activity activity, ActionContext contextData){
        // pageCode is optional, but a value that is present must be a String. Otherwise the cast
        // throws ClassCastException before the try and the exception leaves execute.
        final String pageCode;
        if(contextData.has("pageCode")){
            pageCode = (String) contextData.get("pageCode");
        }else{
            pageCode = null;
        }

        // articleId accepts any Number: an Integer 42 and a Double 42.9 both become 42L, because
        // longValue truncates.
        final Long articleId;
        if(contextData.has("articleId")){
            articleId = ((Number) contextData.get("articleId")).longValue();
        }else{
            articleId = null;
        }

        // The waiter is shared with the anonymous callback below, which is the only code that
        // fills waiter.result and releases it.
        final ResultWaiter waiter = ResultWaiter.create();
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public final void onResult(KGResult<String> result) {
                waiter.setResult(result);
                waiter.release();
            }
        };

        KGLogger.debug("KGSupport", "showCommunityView: " + pageCode + " : " + articleId);
        try {
            if (!CoreManager.getInstance().isLoggedIn()) {
                KGLogger.error("KGSupport", "showCommunityView: not loggedIn");
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(3002, "not loggedIn"), callback);

            } else if (KGLocalPlayer.getCurrentPlayer().getIdpProfile().getIdpCode() != KGIdpProfile.KGIdpCode.Kakao) {
                // Reached when the current player's IdP code differs from the one compared above,
                // and the 5001 description names that code.
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(5001, "not supported in " + KGLocalPlayer.getCurrentPlayer().getIdpProfile().getIdpCode()), callback);

            } else if (activity == null) {
                KGLogger.error("KGSupport", "showCommunityView: activity is null");
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "activity is null"), callback);

            } else {
                // The URL comes from Infodesk with a null default, so an unset key falls into the
                // empty check below and becomes 4000.
                String webUrl = InfodeskHelper.getString("teltarixCommunityUrl", null);

                if (TextUtils.isEmpty(webUrl)) {
                    KGLogger.error("KGSupport", "showCommunityView: CommunityUrl is null: " + webUrl);
                    KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "CommunityUrl is null"), callback);

                } else {
                    // 포스트 인증 및 데이터 전달을 위해 필요한 정보
                    JSONObject postData = new JSONObject();
                    // The body carries the app id, the access token after StreamUtil.encode, the
                    // player id and the app secret. pageCode and articleId are added only when
                    // present, so an empty pageCode is left out.
                    postData.put("appId", CoreManager.getInstance().getAppId());
                    postData.put("zat", StreamUtil.encode(CoreManager.getInstance().getAccessToken()));
                    postData.put("playerId", CoreManager.getInstance().getPlayerId());
                    postData.put("appSecret", CoreManager.getInstance().getAppSecret());

                    // 포스트 데이터 추가
                    if (!TextUtils.isEmpty(pageCode)) {
                        postData.put("pageCode", pageCode);
                    }
                    if (articleId != null) {
                        postData.put("articleId", articleId);
                    }

                    // 토큰과 시크릿은 로그에 남기지 않음
                    KGLogger.debug("KGSupport", "postDataMap : pageCode=" + pageCode + ", articleId=" + articleId);
                    // getBytes with a charset name declares UnsupportedEncodingException, and the
                    // catch below turns any such exception into 4001.
                    byte[] postDataBytes = postData.toJsonString().getBytes("UTF-8");

                    KGLogger.debug("WebDialogManager", "showPost: " + webUrl);

                    // On the last branch the dialog is built on the UI thread through
                    // runOnUiThread. From then on the result must come from CreateDialogRunnable
                    // through the callback it is given.
                    if (activity == null) {
                        KGLogger.error("WebDialogManager", "activity is null");
                        KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "activity is null"), callback);

                    } else if (webUrl == null) {
                        KGLogger.error("WebDialogManager", "webUrl is null");
                        KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "webUrl is null"), callback);

                    } else {
                        // POST 방식으로 URL 띄우기
                        activity.runOnUiThread(new CreateDialogRunnable(activity, webUrl, postDataBytes, true, callback));
                    }
                }
            }
        } catch (Exception e){
            // Any exception thrown inside the try, including from JSON building, is reported as
            // 4001 with the exception text, so the wait below still gets a result.
            KGLogger.error("KGSupport", e.toString(), e);
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
        }

        // Waits on the waiter, which the callback fills with a result and then releases.
        waiter.await(-1L);

        KGResult<String> result = (KGResult<String>) waiter.result;
        // A failure is passed on through KGResult.ofResult. A success is rewrapped so its String
        // content appears under the single key deepLinkUrl.
        if (!result.isSuccess()) {
            return KGResult.ofResult(result);
        }

        Map<String,Object> resultData = new LinkedHashMap<>();
        resultData.put("deepLinkUrl",result.getContent());
        return KGResult.successWith(resultData);
    }

}
