/*
 * Holds the options for an ad session: the engine name and version, per-network and crash flags,
 * and an ordered list of ad unit ids, which addUnitsList and addUnit fill while skipping null,
 * empty and repeated ids.
 */
package com.greedygame.android.agent;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class AdOptions {
	public String mGameEngine;
	public String mEngineVersion;

	public boolean isMopubEnabled;
	public boolean isFacebookEnabled;
	public boolean isAdmobEnabled;
	public boolean isCrashEnabled = true;

	private List<String> mAdUnitList = new ArrayList<>();

	/**
	 * The engine defaults to android_native until a caller overwrites the field.
	 */
	AdOptions() {
		mGameEngine = "android_native";
	}

	public String getGameEngine() {
		return mGameEngine;
	}

	public String getEngineVersion() {
		return mEngineVersion;
	}

	public List<String> getAdUnitList() {
		return mAdUnitList;
	}

	/**
	 * A null list is ignored; each id then passes through addUnit's checks.
	 */
	public void addUnitsList(final List<String> unitIds) {
		if (unitIds != null) {
			for (String ids : unitIds) {
				addUnit(ids);
			}
		}
	}

	public void addUnit(final String unitId) {
		// Adding "a" twice leaves one entry, since contains is checked before adding.
		if (!TextUtils.isEmpty(unitId) && !mAdUnitList.contains(unitId)) {
			mAdUnitList.add(unitId);
		}
	}
}
