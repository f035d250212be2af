/*
 * Builds a closing popup that can show a promotion image above OK and cancel buttons. OK dismisses
 * the dialog and then hands the activity to AppUtil.finishAndKillProcess, while cancel only
 * dismisses. When a promotion with a non-empty image url is given, a spinner turns while the image
 * loads, and only after loading does a tap on the image trigger the apply step on a background
 * task. A successful tap on a promotion with an action link stores that link in redirectUrl and
 * dismisses the dialog, leaving a dismiss listener such as RedirectOnDismissListener to read it.
 * Without a promotion or image url the content area is hidden and only the buttons remain.
 */
package com.teltarix.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.R;
import com.teltarix.permission.DialogHelper;
import com.teltarix.permission.ImageLoaderHelper;
import com.teltarix.permission.ProgressDialogHelper;
import com.teltarix.threading.AsyncTaskHelper;
import com.teltarix.util.AppUtil;
import com.teltarix.util.ResourceHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class PromotionDialogs {

    public static class EndingPopupDialog extends Dialog{

        final Activity activity;
        final KGPromotionData promotion;
        /**
         * Stays null unless a successful image tap on a promotion with a non-empty action link
         * sets it, and it is always set before dismiss() so a dismiss listener reading it sees the
         * link; OK and cancel leave it untouched.
         */
        String redirectUrl = null;


        public EndingPopupDialog(final Activity activity, final KGPromotionData promotion){
            super(activity);

            this.activity = activity;
            this.promotion = promotion;

            // Window features must be requested before setContentView below, or Android throws
            // when the feature is requested.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets only the inflated layout's own shapes show
            // around the content.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
            // Outside taps do not close the popup, so it closes through the buttons, a successful
            // redirect tap or a back-key cancel.
            setCanceledOnTouchOutside(false);


            View root = ResourceHelper.inflateView(activity, R.layout.zinny_sdk_promotion_ending_popup);

            setContentView(root);
            final View contentView = root.findViewById(R.id.zinny_sdk_promotion_ending_popup_content);
            final ImageView imageView = root.findViewById(R.id.zinny_sdk_promotion_ending_popup_image);

            View okButton = root.findViewById(R.id.zinny_sdk_promotion_ending_popup_ok);
            View cancelButton = root.findViewById(R.id.zinny_sdk_promotion_ending_popup_cancel);


            // Dismisses first, then ends the activity and its process; nothing here sets
            // redirectUrl, so a dismiss listener sees whatever an earlier tap left.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    AppUtil.finishAndKillProcess(activity);
                }
            });

            // Only closes the popup; the app keeps running.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            // A null promotion skips the image, spinner and click handling entirely and falls to
            // hiding the content area.
            if(promotion != null) {
                final ImageView progressView = root.findViewById(R.id.zinny_sdk_promotion_ending_popup_progress);
                final Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.zinny_sdk_rotate);

                // The spinner starts each time the dialog is shown, and only onLoadingComplete
                // below stops and hides it.
                setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        progressView.startAnimation(rotateAnimation);
                        // promotions of the SHOW type are applied as soon as the popup appears
                        if(promotion.getApplyType() == KGPromotionData.KGPromotionApplyType.SHOW){
                            promotion.applyWithCallback(null);
                        }
                    }
                });

                String imageUrl = promotion.getImageUrl();
                // A null or empty image url hides the content area instead of loading.
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoaderHelper.displayImage(imageUrl, imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            KGLogger.debug("EndingPopupDialog", "onLoadingStarted: " + imageUri);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            KGLogger.error("EndingPopupDialog", "onLoadingFailed: " + imageUri);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            KGLogger.debug("EndingPopupDialog", "onLoadingComplete");
                            // The tap handler is attached only once the image has loaded, so taps
                            // on the placeholder do nothing.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(promotion != null){
                                        // Evaluated on each tap; for a non-CLICK promotion the
                                        // task skips the server and reports success at once, so
                                        // the tap only leads to the action-link check.
                                        final boolean isClickType = promotion.getApplyType() == KGPromotionData.KGPromotionApplyType.CLICK;
                                        KGLogger.debug("EndingPopupDialog", "handleClick: " + isClickType);
                                        // A fresh progress helper per tap, shown and dismissed
                                        // only on the CLICK path so other types get no spinner
                                        // flash.
                                        final ProgressDialogHelper progressHelper = new ProgressDialogHelper(activity);
                                        // AsyncTask runs onPreExecute and onPostExecute on the UI
                                        // thread and doInBackground on a worker thread, keeping
                                        // the blocking apply call off the UI thread.
                                        AsyncTaskHelper.execute(new AsyncTask() {
                                            @Override
                                            protected void onPreExecute() {
                                                if(isClickType) {
                                                    progressHelper.show();
                                                }
                                            }

                                            @Override
                                            protected Object doInBackground(Object[] objects) {
                                                // only CLICK promotions are applied when the image is tapped
                                                if(isClickType){
                                                    return KGResult.ofResult(promotion.apply());
                                                }else{
                                                    return KGResult.success();
                                                }
                                            }

                                            @Override
                                            protected void onPostExecute(Object o) {
                                                // Both branches of doInBackground return a KGResult,
                                                // so this cast matches what was produced.
                                                KGResult<Void> result = (KGResult<Void>) o;
                                                if(isClickType) {
                                                    progressHelper.dismiss();
                                                }

                                                // Success with a non-empty action link stores it and
                                                // then dismisses, in that order, so the dismiss
                                                // listener finds it; success without a link leaves
                                                // the popup open.
                                                if(result.isSuccess()){
                                                    if(!TextUtils.isEmpty(promotion.getActionLink())){
                                                        redirectUrl = promotion.getActionLink();
                                                        dismiss();
                                                    }
                                                }else{
                                                    // On failure the result code is mapped to a message
                                                    // through PromotionErrorMessages and shown, and the
                                                    // popup stays open for another try.
                                                    String msg = PromotionErrorMessages.getErrorMessage(activity, result.getCode());
                                                    DialogHelper.showMessage(activity, msg, false, new OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {

                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }

                                }
                            });

                            // Once the image is in place the spinner is hidden and its animation
                            // cleared.
                            progressView.setVisibility(View.GONE);
                            progressView.clearAnimation();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                } else {
                    contentView.setVisibility(View.GONE);
                }
            }else{
                contentView.setVisibility(View.GONE);
            }
        }
    }
}
