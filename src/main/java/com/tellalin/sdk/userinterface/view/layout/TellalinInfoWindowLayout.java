/*
 * Builds two bottom-aligned white panels that overlap in the same container, and both start GONE.
 * The pre-option panel is 100 dp tall, with a back icon at top-right and two equal-height text
 * rows. The report panel holds three wheel-picker rows (age, gender, reason) stacked above a light
 * grey bar with cancel and submit icons and an error text. Rows are chained with RelativeLayout
 * BELOW rules, and the separatorRow field carries the last separator between builders. That is why
 * the report container must exist before the button bar, and why the age, gender and reason rows
 * must be built in that order.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalin.sdk.utils.AdNetworkRefresher;

public class TellalinInfoWindowLayout extends RelativeLayout {

	private RelativeLayout tellalinInfoContainer;
	private RelativeLayout tellalinPreOptionContainer;
	private RelativeLayout tellalinButtonContainer;
	private TextView tellalinWebRedirect;
	private TextView tellalinReportText;
	private TextView tellalinErrorText;
	private ImageView tellalinImgViewPreOptionBack;
	private ImageView imgCancelFeedback;
	private ImageView imgSubmitFeedback;
	private WheelPicker wheelAgeSwipe;
	private WheelPicker wheelGenderSwipe;
	private WheelPicker wheelReasonSwipe;
	private RelativeLayout rltvLayoutSwipeContainer;
	private RelativeLayout tellalinReportContainer;
	/**
	 * Holds the most recent row from createSeparatorRow. The gender and reason rows read its id to
	 * place themselves below the previous separator, so this field must be set before those rows
	 * are built.
	 */
	private LinearLayout separatorRow;
	private Context context;

	/**
	 * These fixed ids let RelativeLayout rules point at sibling views. Separator rows take row id
	 * + 100, so 1104 and 1105, which must not collide with these ids.
	 */
	private final int idPreOptionBack = 1001;
	private final int idSwipeContainer = 1002;
	private final int idButtonContainer = 1003;
	private final int idAgeRow = 1004;
	private final int idGenderRow = 1005;
	private final int idReasonRow = 1006;

	public TellalinInfoWindowLayout(Context context) {
		super(context);
		this.context = context;

		// Created here, not in createReportPanel, because createButtonContainer runs first and
		// adds the button bar into this container.
		tellalinReportContainer = new RelativeLayout(context);

		// Order matters: createReportPanel reads tellalinButtonContainer's id, so the button
		// container must exist first.
		createButtonContainer();
		createPreOptionPanel();
		createReportPanel();
	}

	/**
	 * Builds a horizontal row placed BELOW the given row id, with its own id set to whichRowId +
	 * 100. For the age row, 1004 gives 1105... no: 1004 gives separator id 1104. The row also
	 * replaces the separatorRow field, so the next row builder attaches under it.
	 */
	private View createSeparatorRow(int whichRowId) {
		View view;
		separatorRow = new LinearLayout(context);
		separatorRow.setId(whichRowId + 100);
		separatorRow.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams separatorRowParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		separatorRowParams.addRule(RelativeLayout.BELOW, whichRowId);
		separatorRow.setLayoutParams(separatorRowParams);

		// The left quarter (weight 0.25) is a black 1 dp line that is set INVISIBLE, so it only
		// holds space. The visible line starts after it.
		view = new View(context);
		view.setBackgroundColor(Color.parseColor("#000000"));
		LinearLayout.LayoutParams leftSeparatorParams = new LinearLayout.LayoutParams(0,
				AdNetworkRefresher.dpToPx(context, 1), 0.25f);
		leftSeparatorParams.setMargins(AdNetworkRefresher.dpToPx(context, 10), 0,
				AdNetworkRefresher.dpToPx(context, 10), 0);
		view.setLayoutParams(leftSeparatorParams);
		view.setVisibility(View.INVISIBLE);
		separatorRow.addView(view);

		// The right three quarters (weight 0.75) hold the visible 1 dp black line, with 10 dp
		// margins on each side.
		view = new View(context);
		view.setBackgroundColor(Color.parseColor("#000000"));
		LinearLayout.LayoutParams rightSeparatorParams = new LinearLayout.LayoutParams(0,
				AdNetworkRefresher.dpToPx(context, 1), 0.75f);
		rightSeparatorParams.setMargins(AdNetworkRefresher.dpToPx(context, 10), 0,
				AdNetworkRefresher.dpToPx(context, 10), 0);
		view.setLayoutParams(rightSeparatorParams);
		separatorRow.addView(view);

		return separatorRow;
	}

	/**
	 * Has no BELOW rule, so it sits at the top of the swipe container. It uses a 10 dp top margin
	 * and a 15 dp bottom margin, and adds the first separator under itself.
	 */
	private void addAgeRow() {
		LinearLayout firstRow = new LinearLayout(context);
		firstRow.setId(idAgeRow);
		firstRow.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams firstRowParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		firstRowParams.setMargins(0, AdNetworkRefresher.dpToPx(context, 10), 0,
				AdNetworkRefresher.dpToPx(context, 15));
		firstRow.setLayoutParams(firstRowParams);
		rltvLayoutSwipeContainer.addView(firstRow);

		TextView rowTitle = new TextView(context);
		rowTitle.setTextColor(getResources().getColor(android.R.color.black));
		rowTitle.setText("Age");
		rowTitle.setTypeface(null, Typeface.NORMAL);
		rowTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// The title and value columns split the row 0.2 to 0.8 by weight, with a width of 0 so
		// that the weights alone set the widths.
		LinearLayout.LayoutParams rowTitleParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 0.2f);
		rowTitleParams.setMargins(AdNetworkRefresher.dpToPx(context, 10), 0, 0, 0);
		rowTitle.setLayoutParams(rowTitleParams);
		firstRow.addView(rowTitle);

		// -----------------------------------Age------------------------------------------------

		RelativeLayout rowValues = new RelativeLayout(context);
		rowValues.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams rowValuesParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 0.8f);
		rowValues.setLayoutParams(rowValuesParams);
		firstRow.addView(rowValues);

		// Black is the selected text colour and silver the default, at text size 16. Offset and
		// selection both start at 0. The same settings repeat for the gender and reason wheels.
		wheelAgeSwipe = new WheelPicker(context);
		wheelAgeSwipe.setSelectedTextColor("#000000");
		wheelAgeSwipe.setDefaultTextColor("#C0C0C0");
		wheelAgeSwipe.setItemTextSize(16);
		wheelAgeSwipe.setOffset(0);
		wheelAgeSwipe.setSeletion(0);
		RelativeLayout.LayoutParams wheelAgeSwipeParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wheelAgeSwipeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wheelAgeSwipeParams.setMargins(0, AdNetworkRefresher.dpToPx(context, 5), 0,
				AdNetworkRefresher.dpToPx(context, 5));
		wheelAgeSwipe.setLayoutParams(wheelAgeSwipeParams);
		rowValues.addView(wheelAgeSwipe);

		// The separator must be built after firstRow gets its id, because the separator's BELOW
		// rule and its own id both come from that id.
		rltvLayoutSwipeContainer.addView(createSeparatorRow(firstRow.getId()));
	}

	private void addGenderRow() {
		LinearLayout firstRow = new LinearLayout(context);
		firstRow.setId(idGenderRow);
		firstRow.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams firstRowParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Reads the separator made by addAgeRow, so addGenderRow must run after addAgeRow.
		firstRowParams.addRule(RelativeLayout.BELOW, separatorRow.getId());
		firstRowParams.setMargins(0, AdNetworkRefresher.dpToPx(context, 15), 0,
				AdNetworkRefresher.dpToPx(context, 15));
		firstRow.setLayoutParams(firstRowParams);
		rltvLayoutSwipeContainer.addView(firstRow);

		TextView rowTitle = new TextView(context);
		rowTitle.setTextColor(getResources().getColor(android.R.color.black));
		rowTitle.setText("Gender");
		rowTitle.setTypeface(null, Typeface.NORMAL);
		rowTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		LinearLayout.LayoutParams rowTitleParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 0.2f);
		rowTitleParams.setMargins(AdNetworkRefresher.dpToPx(context, 10), 0, 0, 0);
		rowTitle.setLayoutParams(rowTitleParams);
		firstRow.addView(rowTitle);

		// ---------------------------------------------Gender------------------------------------------------------------------------

		RelativeLayout rowValues = new RelativeLayout(context);
		rowValues.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams rowValuesParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 0.8f);
		rowValues.setLayoutParams(rowValuesParams);
		firstRow.addView(rowValues);

		wheelGenderSwipe = new WheelPicker(context);
		wheelGenderSwipe.setSelectedTextColor("#000000");
		wheelGenderSwipe.setDefaultTextColor("#C0C0C0");
		wheelGenderSwipe.setItemTextSize(16);
		wheelGenderSwipe.setOffset(0);
		wheelGenderSwipe.setSeletion(0);
		RelativeLayout.LayoutParams wheelGenderSwipeParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wheelGenderSwipeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wheelGenderSwipeParams.setMargins(0,
				AdNetworkRefresher.dpToPx(context, 5), 0,
				AdNetworkRefresher.dpToPx(context, 5));
		wheelGenderSwipe.setLayoutParams(wheelGenderSwipeParams);
		rowValues.addView(wheelGenderSwipe);

		// Replaces separatorRow with the gender separator, which addReasonRow then places itself
		// under.
		rltvLayoutSwipeContainer.addView(createSeparatorRow(firstRow.getId()));
	}

	private void addReasonRow() {
		LinearLayout firstRow = new LinearLayout(context);
		firstRow.setId(idReasonRow);
		firstRow.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams firstRowParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Attaches under the gender separator. As the last row, it adds no separator of its own.
		firstRowParams.addRule(RelativeLayout.BELOW, separatorRow.getId());
		firstRowParams.setMargins(0, AdNetworkRefresher.dpToPx(context, 15), 0,
				AdNetworkRefresher.dpToPx(context, 10));
		firstRow.setLayoutParams(firstRowParams);
		rltvLayoutSwipeContainer.addView(firstRow);

		TextView rowTitle = new TextView(context);
		rowTitle.setTextColor(getResources().getColor(android.R.color.black));
		rowTitle.setText("Reason");
		rowTitle.setTypeface(null, Typeface.NORMAL);
		rowTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		LinearLayout.LayoutParams rowTitleParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 0.2f);
		rowTitleParams.setMargins(AdNetworkRefresher.dpToPx(context, 10), 0, 0, 0);
		rowTitle.setLayoutParams(rowTitleParams);
		firstRow.addView(rowTitle);

		RelativeLayout rowValues = new RelativeLayout(context);
		rowValues.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams rowValuesParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 0.8f);
		rowValues.setLayoutParams(rowValuesParams);
		firstRow.addView(rowValues);

		wheelReasonSwipe = new WheelPicker(context);
		wheelReasonSwipe.setSelectedTextColor("#000000");
		wheelReasonSwipe.setDefaultTextColor("#C0C0C0");
		wheelReasonSwipe.setItemTextSize(16);
		wheelReasonSwipe.setOffset(0);
		wheelReasonSwipe.setSeletion(0);
		RelativeLayout.LayoutParams wheelReasonSwipeParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wheelReasonSwipeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wheelReasonSwipeParams.setMargins(0,
				AdNetworkRefresher.dpToPx(context, 5), 0,
				AdNetworkRefresher.dpToPx(context, 5));
		wheelReasonSwipe.setLayoutParams(wheelReasonSwipeParams);
		rowValues.addView(wheelReasonSwipe);
	}

	/**
	 * The panel is 100 dp tall, aligned to the parent's bottom, white, and starts GONE. Its
	 * content column sits LEFT_OF and BELOW the 22 dp back icon, so the text rows start just under
	 * the icon's top edge.
	 */
	public void createPreOptionPanel() {
		tellalinPreOptionContainer = new RelativeLayout(context);
		tellalinPreOptionContainer.setVisibility(View.GONE);
		tellalinPreOptionContainer.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		RelativeLayout.LayoutParams preOPtionContainerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				AdNetworkRefresher.dpToPx(context, 100));
		preOPtionContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tellalinPreOptionContainer.setLayoutParams(preOPtionContainerParams);
		addView(tellalinPreOptionContainer);

		tellalinImgViewPreOptionBack = new ImageView(context);
		tellalinImgViewPreOptionBack.setId(idPreOptionBack);
		RelativeLayout.LayoutParams backIconParams = new RelativeLayout.LayoutParams(
				AdNetworkRefresher.dpToPx(context,
						22), AdNetworkRefresher.dpToPx(context, 22));
		backIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		backIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backIconParams.setMargins(0, AdNetworkRefresher.dpToPx(context, 5),
				AdNetworkRefresher.dpToPx(context, 5), 0);
		tellalinImgViewPreOptionBack.setLayoutParams(backIconParams);
		tellalinPreOptionContainer.addView(tellalinImgViewPreOptionBack);

		LinearLayout preOptionLayout = new LinearLayout(context);
		preOptionLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams preOptionLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		preOptionLayoutParams.setMargins(AdNetworkRefresher.dpToPx(context, 5), 0,
				0, 0);
		preOptionLayoutParams
				.addRule(RelativeLayout.LEFT_OF, tellalinImgViewPreOptionBack
						.getId());
		preOptionLayoutParams.addRule(RelativeLayout.BELOW,
				tellalinImgViewPreOptionBack.getId());
		preOptionLayout.setLayoutParams(preOptionLayoutParams);
		tellalinPreOptionContainer.addView(preOptionLayout);

		tellalinWebRedirect = new TextView(context);
		tellalinWebRedirect.setText("Ads Powered By Tellalin");
		tellalinWebRedirect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tellalinWebRedirect.setGravity(Gravity.CENTER_VERTICAL);
		tellalinWebRedirect.setTextColor(getResources().getColor(
				android.R.color.black));
		// Both text rows have a height of 0 and a weight of 1, so they split the column's height
		// equally.
		LinearLayout.LayoutParams midRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		tellalinWebRedirect.setLayoutParams(midRowParams);
		preOptionLayout.addView(tellalinWebRedirect);

		tellalinReportText = new TextView(context);
		tellalinReportText.setText("Report this Ad");
		tellalinReportText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tellalinReportText.setGravity(Gravity.CENTER_VERTICAL);
		tellalinReportText.setTextColor(getResources().getColor(
				android.R.color.black));
		LinearLayout.LayoutParams lastRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		tellalinReportText.setLayoutParams(lastRowParams);
		preOptionLayout.addView(tellalinReportText);
	}

	/**
	 * Assumes createButtonContainer has already run, because the swipe container's ABOVE rule
	 * reads tellalinButtonContainer's id. The wheel rows are then added in the fixed age, gender,
	 * reason order that the separatorRow chain needs.
	 */
	public void createReportPanel() {
		tellalinReportContainer.setVisibility(View.GONE);
		tellalinReportContainer.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		RelativeLayout.LayoutParams reportContainerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		reportContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tellalinReportContainer.setLayoutParams(reportContainerParams);
		addView(tellalinReportContainer);

		rltvLayoutSwipeContainer = new RelativeLayout(context);
		rltvLayoutSwipeContainer.setId(idSwipeContainer);
		LayoutParams rltvlayoutSwipeParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reportContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Stacks the picker rows directly above the bottom-aligned button bar inside the report
		// container.
		rltvlayoutSwipeParams.addRule(RelativeLayout.ABOVE,
				tellalinButtonContainer.getId());
		rltvLayoutSwipeContainer.setLayoutParams(rltvlayoutSwipeParams);
		tellalinReportContainer.addView(rltvLayoutSwipeContainer);

		addAgeRow();
		addGenderRow();
		addReasonRow();

	}

	/**
	 * Builds a light grey bar aligned to the bottom of the report container. It holds 26 dp cancel
	 * and submit icons at the left and right edges, and a centred error text between them.
	 */
	public void createButtonContainer() {

		tellalinButtonContainer = new RelativeLayout(context);
		tellalinButtonContainer.setId(idButtonContainer);
		tellalinButtonContainer.setBackgroundColor(Color.parseColor("#f5f5f5"));
		RelativeLayout.LayoutParams buttonContainerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tellalinButtonContainer.setLayoutParams(buttonContainerParams);
		tellalinReportContainer.addView(tellalinButtonContainer);

		imgCancelFeedback = new ImageView(context);
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
				AdNetworkRefresher.dpToPx(context, 26),
				AdNetworkRefresher.dpToPx(context,
						26));
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancelParams.setMargins(AdNetworkRefresher.dpToPx(context, 10),
				AdNetworkRefresher.dpToPx(context, 5), 0,
				AdNetworkRefresher.dpToPx(context, 5));
		imgCancelFeedback.setLayoutParams(cancelParams);
		tellalinButtonContainer.addView(imgCancelFeedback);

		imgSubmitFeedback = new ImageView(context);
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
				AdNetworkRefresher.dpToPx(context, 26),
				AdNetworkRefresher.dpToPx(context,
						26));
		submitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		submitParams.setMargins(0, AdNetworkRefresher.dpToPx(context, 5),
				AdNetworkRefresher.dpToPx(context, 5),
				AdNetworkRefresher.dpToPx(context, 10));
		imgSubmitFeedback.setLayoutParams(submitParams);
		tellalinButtonContainer.addView(imgSubmitFeedback);

		tellalinErrorText = new TextView(context);
		LayoutParams errorTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		errorTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		errorTextParams.setMargins(0, AdNetworkRefresher.dpToPx(context, 5),
				AdNetworkRefresher.dpToPx(context, 5),
				AdNetworkRefresher.dpToPx(context, 5));
		tellalinErrorText.setLayoutParams(errorTextParams);
		tellalinButtonContainer.addView(tellalinErrorText);
	}

	public ImageView getImgCancelFeedback() {
		return imgCancelFeedback;
	}

	public ImageView getImgSubmitFeedback() {
		return imgSubmitFeedback;
	}

	/**
	 * Returns this layout itself, the parent that both panels are added to.
	 */
	public RelativeLayout getParentContainer() {
		return this;
	}

	public RelativeLayout getTellalinButtonContainer() {
		return tellalinButtonContainer;
	}

	public TextView getTellalinErrorText() {
		return tellalinErrorText;
	}

	public ImageView getTellalinImgViewPreOptionBack() {
		return tellalinImgViewPreOptionBack;
	}

	public RelativeLayout getTellalinInfoContainer() {
		return tellalinInfoContainer;
	}

	public RelativeLayout getTellalinPreOptionContainer() {
		return tellalinPreOptionContainer;
	}

	public RelativeLayout getTellalinReportContainer() {
		return tellalinReportContainer;
	}

	public TextView getTellalinReportText() {
		return tellalinReportText;
	}

	public TextView getTellalinWebRedirect() {
		return tellalinWebRedirect;
	}

	public RelativeLayout getRltvLayoutSwipeContainer() {
		return rltvLayoutSwipeContainer;
	}

	public WheelPicker getWheelAgeSwipe() {
		return wheelAgeSwipe;
	}

	public WheelPicker getWheelGenderSwipe() {
		return wheelGenderSwipe;
	}

	public WheelPicker getWheelReasonSwipe() {
		return wheelReasonSwipe;
	}

}
