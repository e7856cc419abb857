/*
 * Stand-in for MoPub's com.mopub.nativeads.ViewBinder: the layout of an ad row and its views.
 */
package com.mopub.nativeads;

public class ViewBinder {

	final int layoutId;
	final int titleId;
	final int textId;
	final int mainImageId;

	private ViewBinder(Builder builder) {
		layoutId = builder.layoutId;
		titleId = builder.titleId;
		textId = builder.textId;
		mainImageId = builder.mainImageId;
	}

	public static final class Builder {
		private final int layoutId;
		private int titleId;
		private int textId;
		private int mainImageId;

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public Builder titleId(int titleId) {
			this.titleId = titleId;
			return this;
		}

		public Builder textId(int textId) {
			this.textId = textId;
			return this;
		}

		public Builder mainImageId(int mainImageId) {
			this.mainImageId = mainImageId;
			return this;
		}

		public ViewBinder build() {
			return new ViewBinder(this);
		}
	}
}
