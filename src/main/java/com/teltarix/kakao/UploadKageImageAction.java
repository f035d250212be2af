/*
 * Bridge action that takes an image type and a file path from the context and uploads the file
 * with KakaoTalkApi.uploadKageImage. It returns the image URL in a map under "imageUrl". Missing
 * input, or an upload with no URL, is reported as code 9999. An exception becomes 4001.
 */
package com.teltarix.kakao;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.bridge.BridgeActions;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

final class UploadKageImageAction implements BridgeActions.BridgeAction {

    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        try {
            String imageType = (String) context.get("imageType");
            String imagePath = (String) context.get("imagePath");

            // These checks run before any upload, so empty inputs return 9999 here without a
            // network call or a stopwatch record, rather than the 4000 that uploadKageImage itself
            // would give.
            if (TextUtils.isEmpty(imageType)) {
                return KGResult.ofCodeAndDesc(9999, "imageType is null: " + imagePath);
            }
            KGLogger.info("KakaoTalkAPI {","imagePath: " + imagePath);

            if (TextUtils.isEmpty(imagePath)) {
                return KGResult.ofCodeAndDesc(9999, "imagePath is null: " + imagePath);
            } else {
                // The path is wrapped as given; whether the file exists is checked inside
                // uploadKageImage.
                File imageFile = new File(imagePath);
                KGLogger.info("KakaoTalkAPI {","file: " + imageFile);

                // Only the content is checked here, not isSuccess. Any failed upload has no URL,
                // so it comes back as 9999 "image url is null" rather than with the upload's own
                // code and description.
                KGResult<String> uploadResult = KakaoTalkApi.uploadKageImage(imageType, imageFile);
                String imageUrl = uploadResult.getContent();
                if (TextUtils.isEmpty(imageUrl)) {
                    return KGResult.ofCodeAndDesc(9999, "image url is null");
                }

                Map<String, Object> data = new LinkedHashMap<>();
                data.put("imageUrl", imageUrl);
                return KGResult.successWith(data);
            }
        } catch (Exception e) {
            KGLogger.error("KakaoTalkAPI {", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
