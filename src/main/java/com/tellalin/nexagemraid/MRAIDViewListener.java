package com.tellalin.nexagemraid;

import android.content.Context;
import android.view.View;

/**
 * Listener of an MRAIDView: loaded, failed, resize, expand, close, a tap on a tagged control and
 * a report sent from the info pop-up.
 */
public interface MRAIDViewListener {
    void onMraidViewLoaded(MRAIDView mraidView);

    void onMraidViewLoadFailed(MRAIDView mraidView, String errorMessage);

    boolean shouldMraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);

    void onMraidViewExpanded(MRAIDView mraidView);

    void onMraidViewClosed(MRAIDView mraidView);

    void onTagViewClicked(View tagView);

    void onFeedbackSubmitted(Context context, String momentId, String rewardType, String feedback);

    void a(double x, double y);

    void b(double x, double y);

    void c(double x, double y);

    void d(double x, double y);
}
