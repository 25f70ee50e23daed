/*
 * Holds a tube's model, maximum dissipation rating and category, all as strings; a null model is
 * stored as an empty string.
 */
package com.braretra.freedomtubebiascalculatorlite.util;

public final class TubeSpec {
	private String model;
	private String maxRating;
	private String category;

	TubeSpec(String model, String maxRating, String category) {
		setModel(model);
		this.maxRating = maxRating;
		this.category = category;
	}

	private void setModel(String model) {
		if (model == null) {
			this.model = "";
		} else {
			this.model = model;
		}
	}

	String getModel() {
		return model;
	}

	public String getMaxRating() {
		return maxRating;
	}

	String getCategory() {
		return category;
	}

	/**
	 * Equality and hashCode use only the model, so specs with the same model but a different
	 * rating or category are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		TubeSpec tubeSpec = (TubeSpec) obj;

		if (model != null ? !model.equals(tubeSpec.model)
				: tubeSpec.model != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return model != null ? model.hashCode() : 0;
	}
}
