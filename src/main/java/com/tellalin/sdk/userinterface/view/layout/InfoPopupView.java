package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.Arrays;

/**
 * An ad's info pop-up: the panels of TellalinInfoWindowLayout with their wheels filled. It opens on
 * the branding panel; "Report this Ad" turns to the report form and cancel turns back. Its owner
 * wires the back icon (close) and submit, and reads the user's choice with getFeedback().
 */
public class InfoPopupView extends TellalinInfoWindowLayout {

    public InfoPopupView(Context context) {
        super(context);
        getWheelAgeSwipe().setItems(Arrays.asList("Under 18", "18-24", "25-34", "35-44", "45 and over"));
        getWheelGenderSwipe().setItems(Arrays.asList("Female", "Male", "Other"));
        getWheelReasonSwipe().setItems(Arrays.asList("Offensive", "Misleading", "Not relevant", "Shown too often"));
        // plain placeholders, told apart by colour: grey back, red cancel, green submit
        setButton(getTellalinImgViewPreOptionBack(), "#757575", "Back");
        setButton(getImgCancelFeedback(), "#C62828", "Cancel");
        setButton(getImgSubmitFeedback(), "#2E7D32", "Submit");
        getTellalinPreOptionContainer().setVisibility(VISIBLE);
        getTellalinReportText().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportForm(true);
            }
        });
        getImgCancelFeedback().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportForm(false);
            }
        });
    }

    private static void setButton(View button, String color, String word) {
        button.setBackground(new ColorDrawable(Color.parseColor(color)));
        button.setContentDescription(word);
    }

    private void showReportForm(boolean show) {
        getTellalinReportContainer().setVisibility(show ? VISIBLE : GONE);
        getTellalinPreOptionContainer().setVisibility(show ? GONE : VISIBLE);
    }

    /**
     * @return the report as the user chose it on the wheels
     */
    public String getFeedback() {
        return "Age: " + getWheelAgeSwipe().getSelectedItem() + ", Gender: " + getWheelGenderSwipe().getSelectedItem()
                + ", Reason: " + getWheelReasonSwipe().getSelectedItem();
    }
}
