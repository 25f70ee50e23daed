/*
 * Keeps a fixed catalogue of tube specifications, built once in a static block when the class
 * initializes. The first entry is a placeholder whose model is the localized "other" string and
 * whose two values are empty. getTubeNames lists the models in catalogue order. findTube returns
 * the stored spec for a name, or raises AppException.
 */
package com.braretra.freedomtubebiascalculatorlite.util;

import com.braretra.freedomtubebiascalculatorlite.R;
import com.braretra.freedomtubebiascalculatorlite.exceptions.AppException;
import com.braretra.freedomtubebiascalculatorlite.controller.AppController;

import java.util.ArrayList;
import java.util.List;

public final class TubeTypes {
	
	/**
	 * Null or empty names fail with the first error message. Unknown names fail with the second.
	 */
	public static TubeSpec findTube(final String name) {
		if (ValueUtils.isNullOrEmpty(name))
			throw new AppException(AppController.getAppResources()
							.getString(R.string.errm_findtube_1));
		// indexOf compares with equals, so the match depends on how TubeSpec defines equality for
		// this probe built from the name and two empty strings. The first matching entry wins.
		final int index = tubes.indexOf(new TubeSpec(name, "", ""));
		if (index < 0)
			throw new AppException(AppController.getAppResources()
							.getString(R.string.errm_findtube_2));
		return tubes.get(index);
	}
	
	public static String[] getTubeNames() {
		// The array follows list order, so index 0 always holds the "other" placeholder.
		final String[] names = new String[tubes.size()];
		int i = 0;
		for (final TubeSpec ts : tubes) {
			names[i] = ts.getModel();
			++i;
		}
		return names;
	}
	
	/**
	 * Private, and filled only by the static block below, so its contents and order stay fixed
	 * after class initialization.
	 */
	private static final List<TubeSpec> tubes = new ArrayList<TubeSpec>();
	static {
		tubes.add(new TubeSpec(
				AppController.getAppResources().getString(R.string.tubetype_other), "", ""));
		tubes.add(new TubeSpec("5881", "23", "400"));
		tubes.add(new TubeSpec("6550", "35", "660"));
		tubes.add(new TubeSpec("6550A", "42", "660"));
		tubes.add(new TubeSpec("6550C", "35", "685"));
		tubes.add(new TubeSpec("6CA7", "25", "800"));
		tubes.add(new TubeSpec("6K6", "8.5", "250"));
		tubes.add(new TubeSpec("6K6GT", "8.5", "315"));
		tubes.add(new TubeSpec("6L6", "18.5", "400"));
		tubes.add(new TubeSpec("6L6G", "21", "400"));
		tubes.add(new TubeSpec("6L6GB", "19", "360"));
		tubes.add(new TubeSpec("6L6GC", "30", "500"));
		tubes.add(new TubeSpec("6L6WGA", "21", "400"));
		tubes.add(new TubeSpec("6L6WGB", "26", "400"));
		tubes.add(new TubeSpec("6V6", "12", "350"));
		tubes.add(new TubeSpec("6V6G", "12", "315"));
		tubes.add(new TubeSpec("6V6GTA", "14", "350"));
		tubes.add(new TubeSpec("7027", "25", "450"));
		tubes.add(new TubeSpec("7027A", "35", "600"));
		tubes.add(new TubeSpec("7581", "30", "500"));
		tubes.add(new TubeSpec("7581A", "35", "500"));
		tubes.add(new TubeSpec("7591", "19", "550"));
		tubes.add(new TubeSpec("E34L", "25", "800"));
		tubes.add(new TubeSpec("E84L", "13.5", "450"));
		tubes.add(new TubeSpec("EL34", "25", "800"));
		tubes.add(new TubeSpec("EL37", "25", "800"));
		tubes.add(new TubeSpec("EL84", "12", "300"));
		tubes.add(new TubeSpec("EL844", "9", "300"));
		tubes.add(new TubeSpec("EL90", "12", "250"));
		tubes.add(new TubeSpec("KT66", "25", "550"));
		tubes.add(new TubeSpec("KT77", "25", "850"));
		tubes.add(new TubeSpec("KT88", "42", "800"));
		tubes.add(new TubeSpec("KT90", "50", "750"));
		tubes.add(new TubeSpec("KT120", "60", "850"));
		tubes.add(new TubeSpec("KT150", "70", "850"));
		tubes.add(new TubeSpec("VT115A", "19", "360"));
	}
}
