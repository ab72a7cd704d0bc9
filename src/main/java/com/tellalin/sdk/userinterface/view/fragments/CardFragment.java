/*
 * Builds a start or end card screen in code and passes its close back to the hosting
 * TellalinAdActivity. onCreateView reads the "is_card_type_start" argument once. That one flag
 * picks both the card (1 for start, 2 for end) from the activity's campaign and the AdType that
 * handleBackPressed later reports with false. The close button also goes through
 * handleBackPressed. The card image comes from a file already cached in the "CARDS" folder, or
 * else it is downloaded to that path in the background and shown when the download succeeds.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCard;
import com.tellalin.sdk.net.FileDownloadTask;
import com.tellalin.sdk.userinterface.presenter.AdPresenter;
import com.tellalin.sdk.userinterface.view.images.ButtonImages;
import com.tellalin.sdk.utils.AdNetworkRefresher;
import com.tellalin.sdk.utils.FileUtils;

/**
 * A native start or end card: the card's image, its title and a call-to-action button that opens
 * the card's URL, with a close button at the top right.
 */
public class CardFragment extends Fragment {

    /**
     * Set in onCreateView and read by handleBackPressed, so closing relies on onCreateView having
     * run first.
     */
    private AdPresenter.AdType cardType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // true picks card 1 and AD_TYPE_START_CARD. false picks card 2 and AD_TYPE_END_CARD, and
        // so does a missing argument, since getBoolean then returns false.
        boolean start = getArguments().getBoolean("is_card_type_start");
        cardType = start ? AdPresenter.AdType.AD_TYPE_START_CARD : AdPresenter.AdType.AD_TYPE_END_CARD;
        // Casts the host to TellalinAdActivity, so this fragment only works inside that activity.
        final AdCard card = ((TellalinAdActivity) getActivity()).getCampaign().getCard(start ? 1 : 2);

        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(Color.BLACK);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centring the column in the black root keeps the image, title and button grouped in the
        // middle whatever the screen height.
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(content, contentParams);

        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image slot has a fixed height of 200dp before any bitmap arrives, so the title and
        // button do not shift when a downloaded image appears.
        content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AdNetworkRefresher.dpToPx(context, 200)));
        // With no image URL the slot stays empty but keeps its space.
        if (card.getImageUrl() != null) {
            showImage(context, card.getImageUrl(), image);
        }

        TextView title = new TextView(context);
        title.setText(card.getTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        content.addView(title);

        Button cta = new Button(context);
        cta.setText(card.getCtaText());
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click URL is read from the final card at tap time, and the system picks the
                // app that views it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.getClickUrl())));
            }
        });
        content.addView(cta, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The close button brings its own top-right RelativeLayout params, so it goes straight
        // into root; being added after content, it is drawn above it.
        ImageButton close = ButtonImages.createCloseButton(context);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        root.addView(close);
        return root;
    }

    /**
     * shows the card's image from its downloaded file, downloading it first when needed
     */
    private void showImage(Context context, String url, final ImageView image) {
        // The same path is built whether or not the file exists, and the download writes to it, so
        // the next showing of this URL finds it cached.
        String path = FileUtils.buildFilePath(url, "CARDS");
        if (FileUtils.isFileCached(context, url, "CARDS")) {
            // decodeFile returns null for an unreadable file, which leaves the image view blank.
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            return;
        }
        // The storage key is derived from the AdManager singleton's application id and handed to
        // the download task along with the target path.
        new FileDownloadTask(context, url, path, FileUtils.getStorageKey(AdManager.getInstance().getApplicationId()),
                new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onProgress(double progress) {
                    }

                    @Override
                    public void onSuccess(String outputFile) {
                        // Decodes the file the task reports as written.
                        image.setImageBitmap(BitmapFactory.decodeFile(outputFile));
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // A failed download is only logged; the card still shows its title and
                        // button.
                        Logger.d("card image not downloaded: " + errorMsg);
                    }
                }).execute();
    }

    /**
     * closing the card moves the ad on
     */
    public void handleBackPressed() {
        ((TellalinAdActivity) getActivity()).onPresenterEvent(cardType, false);
    }
}
