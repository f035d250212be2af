/*
 * Shows a promotion as a dialog fragment built around one image, choosing the portrait or
 * landscape image and sizing the window to that image's aspect ratio. The host must set listener,
 * because the close, check, back and success paths call it. Once the image has loaded, tapping it
 * starts a PromotionStartTask, which applies CLICK-type promotions; SHOW-type promotions are
 * applied when the dialog first appears. The promotion data is saved as JSON with the instance
 * state and rebuilt in onCreateView, and the popup dismisses itself when that rebuild is not
 * possible.
 */
package com.teltarix.promotion.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.teltarix.R;
import com.teltarix.KGLogger;
import com.teltarix.permission.ImageLoaderHelper;
import com.teltarix.permission.ProgressDialogHelper;
import com.teltarix.promotion.KGPromotionData;
import com.teltarix.threading.AsyncTaskHelper;
import com.teltarix.util.OrientationUtils;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JsonUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class PromotionPopupFragment extends DialogFragment {
    /**
     * Set by newInstance or parsed back from the saved bundle. PromotionStartTask reads it
     * directly.
     */
    KGPromotionData promotionData;

    /**
     * Only dismissWithCallback checks this for null. The button, back-key and task paths call it
     * directly.
     */
    public PopupListener listener;
    /**
     * Filled in by PromotionStartTask just before it hands the link to the listener.
     */
    String actionLink = null;

    private ImageView popupImage;
    private View closeButton;
    private View checkButton;
    private ImageView checkImage;
    private ImageView progressView;

    private Animation rotateAnimation;
    /**
     * -1 means no orientation has been recorded yet, which forces a rebuild on the next
     * configuration change.
     */
    private int orientation = -1;

    /**
     * Set in handleClick and read by PromotionStartTask before, during and after its background
     * step.
     */
    boolean clickApply = false;

    /**
     * The data is not put into the fragment arguments. After the system recreates the fragment,
     * promotionData is null and can come back only from the onSaveInstanceState bundle.
     */
    public static PromotionPopupFragment newInstance(KGPromotionData promotionData) {
        PromotionPopupFragment promotionPopupFragment = new PromotionPopupFragment();
        promotionPopupFragment.promotionData = promotionData;

        return promotionPopupFragment;
    }

    /**
     * Called on each dialog creation and each orientation rebuild. It replaces every view field,
     * so later calls to loadImage and updateDialogSize act on the newest view.
     */
    private View createView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.zinny_sdk_promotion_start_popup, null);

        popupImage = view.findViewById(R.id.zinny_sdk_promotion_start_popup_image);

        closeButton = view.findViewById(R.id.zinny_sdk_promotion_start_popup_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
                dismiss();
            }
        });

        checkButton = view.findViewById(R.id.zinny_sdk_promotion_start_popup_check);
        checkImage = view.findViewById(R.id.zinny_sdk_promotion_start_popup_check_image);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked drawable is set before dismiss, so the tick is the last state the
                // button shows.
                checkImage.setImageResource(R.drawable.popup_promotion_btn_checked);
                listener.onCheckedDismiss();
                dismiss();
            }
        });

        progressView = view.findViewById(R.id.zinny_sdk_promotion_start_popup_progress);

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zinny_sdk_rotate);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = createView();

        // Resetting here makes the first configuration change after the dialog is created always
        // rebuild the view.
        orientation = -1;

        Dialog dialog = null;
        // Below API 23 the view is wrapped in the AppCompat dialog theme. From API 23 on, the
        // dialog takes the activity's own theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Dialog))
                    .setView(view)
                    .create();
        } else {
            dialog = new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .create();
        }
        return dialog;
    }

    /**
     * Portrait example: width 1080, margin 40, image 600x800 and bar 100 give lp.width 1000 and
     * lp.height 1000*800/600 + 100 = 1433, using integer division. Landscape example: height 1080
     * gives lp.height 1000. The image part is 900, so with a 800x600 image lp.width is 900*800/600
     * = 1200.
     */
    private void updateDialogSize() {

        ViewGroup.LayoutParams lp = getDialog().getWindow().getAttributes();

        int width = -1;
        // Before API 18 the display size comes from the older getWidth and getHeight calls. Later
        // versions fill a Point instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        } else {
            Point size = new Point();
            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            width = size.x;
        }

        int height = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        } else {
            Point size = new Point();
            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            height = size.y;
        }

        int dialogSideMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_side_margin);
        int dialogExtraHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.sdk_starting_promotion_bottom_bar_height);

        if (OrientationUtils.isPortrait(getActivity())) {
            int maxWidth = width - dialogSideMargin * 2;
            int aspectWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_port_image_width);
            int aspectHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_port_image_height);
            lp.width = maxWidth;
            lp.height = maxWidth * aspectHeight / aspectWidth + dialogExtraHeight;
        } else {
            // In landscape the side-margin dimension is used as the top and bottom margin, and the
            // bottom bar height is taken out before the width is scaled.
            int maxHeight = height - dialogSideMargin * 2;
            int aspectWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_land_image_width);
            int aspectHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_land_image_height);
            lp.height = maxHeight;
            lp.width = (maxHeight - dialogExtraHeight) * aspectWidth / aspectHeight;
        }

        // The cast is needed because lp was held as the base LayoutParams type, while
        // setAttributes takes WindowManager.LayoutParams.
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) lp);
    }

    @Override
    public void onResume() {
        // The size is recomputed on every resume, so the window follows any change in display size
        // while the fragment was paused.
        if (getDialog() != null) {
            updateDialogSize();
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and window setup is
        // skipped in that case.
        if (getDialog() != null) {

            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.88f;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
        }
    }

    /**
     * Does nothing when there is no dialog. Otherwise it notifies the listener, if one is set,
     * before dismissing.
     */
    private void dismissWithCallback() {
        if (getDialog() != null) {
            if (listener != null) {
                listener.onClose();
            }

            dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restoring data: a missing saved string or a failed parse dismisses the popup through the
        // listener. Without a saved bundle, the fragment was built with no data.
        if (promotionData == null) {
            if (savedInstanceState != null) {
                String promotionDataString = savedInstanceState.getString("promotionData", null);
                if (promotionDataString != null) {
                    try {
                        promotionData = new KGPromotionData((JSONObject) JsonUtils.parse(promotionDataString));
                    } catch (Exception e) {
                        dismissWithCallback();
                    }
                } else {
                    dismissWithCallback();
                }
            } else {
                dismissWithCallback();
            }

            // Returns before the show, key and image hooks are installed, because each of them
            // dereferences promotionData.
            if (promotionData == null) {
                return super.onCreateView(inflater, container, savedInstanceState);
            }
        }

        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            getDialog().setCanceledOnTouchOutside(false);

            getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // SHOW-type promotions are applied as soon as the dialog is shown, with no
                    // callback and no progress UI.
                    if (promotionData.getApplyType() == KGPromotionData.KGPromotionApplyType.SHOW) {
                        promotionData.applyWithCallback(null);
                    }
                }
            });

            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only key-up is handled, so a single back press closes the dialog once.
                    // Key-down is left to the default handling.
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            listener.onClose();
                            dismiss();
                            return true;
                    }

                    return false;
                }
            });
        }

        loadImage();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The view is rebuilt only when no orientation has been recorded or the orientation has
        // actually changed. Other configuration changes keep the current view.
        if (orientation < 0 || newConfig.orientation != orientation) {
            View view = createView();

            updateDialogSize();
            loadImage();

            // The new view and image replace the dialog content, so the portrait or landscape
            // image matches the new orientation.
            getDialog().setContentView(view);
        }

        orientation = newConfig.orientation;

        KGLogger.debug("StartingPromotionFragment", "onConfigurationChanged!! : " + newConfig.toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Serialized so that onCreateView can rebuild promotionData after the fragment is
        // recreated.
        outState.putString("promotionData", promotionData.toJson());
    }

    private void loadImage() {
        boolean isPortrait = OrientationUtils.isPortrait(getActivity());

        // Which URL is used depends on the orientation at the moment of the call, which is why
        // each orientation rebuild loads the image again.
        String url = isPortrait ? promotionData.getPortImageUrl() : promotionData.getLandImageUrl();

        ImageLoaderHelper.displayImage(url, popupImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            // loading cancelled
            @Override
            public final void onLoadingCancelled(String imageUri, View view) {
                KGLogger.debug("StartingPromotionFragment", "onLoadingCancelled");
            }

            // loading complete
            @Override
            public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                KGLogger.debug("StartingPromotionFragment", "onLoadingComplete");

                progressView.setVisibility(View.GONE);
                progressView.clearAnimation();

                // The image becomes tappable only after a successful load. After a failed or
                // cancelled load, the user can only close, check or press back.
                popupImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            }

            // loading failed
            @Override
            public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                KGLogger.error("StartingPromotionFragment", "onLoadingFailed: " + imageUri);
            }

            // loading started
            @Override
            public final void onLoadingStarted(String imageUri, View view) {
                KGLogger.debug("StartingPromotionFragment", "onLoadingStarted: " + imageUri);

                progressView.startAnimation(rotateAnimation);
            }

        });
    }

    private void handleClick() {
        if (promotionData == null) {
            return;
        }

        // Only CLICK-type promotions are applied by the task. For any other type the task skips
        // apply and reports success straight away.
        clickApply = (promotionData.getApplyType() == KGPromotionData.KGPromotionApplyType.CLICK);

        KGLogger.debug("StartingPromotionFragment", "handleClick: " + clickApply);

        // A new progress helper is made for each tap, and the task shows it only when clickApply
        // is true.
        ProgressDialogHelper progressDialog = new ProgressDialogHelper(getActivity());
        AsyncTaskHelper.execute(new PromotionStartTask(this, progressDialog));
    }


    /**
     * onLinkSelected fires after a successful apply that has a non-empty action link. onClose
     * fires for the close button, back, success with no link and dismissWithCallback.
     * onCheckedDismiss fires for the check button.
     */
    public interface PopupListener {
        void onLinkSelected(String actionLink);
        void onClose();
        void onCheckedDismiss();
    }


}
