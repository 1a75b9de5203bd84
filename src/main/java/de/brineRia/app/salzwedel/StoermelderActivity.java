/*
 * Configures the inherited feedback form through its hooks: heading, target URL and app name come
 * from string resources, and the app name also serves as the image file prefix, with a ".jpg"
 * suffix.
 */
package de.brineRia.app.salzwedel;

import de.brineRia.app.feedback.FeedbackActivity3;

public class StoermelderActivity extends FeedbackActivity3 {

	/**
	 * The category labels are fixed German strings rather than resources, so they are not
	 * translated and keep this order.
	 */
	String[] categories = { "Anregung", "Vorschlag", "Beschwerde", "Lob" };

	@Override
	protected String getHeading() {
		return getString( R.string.heading );
	}

	@Override
	protected String[] getCategories() {
		return categories;
	}

	@Override
	protected String getAppName() {
		return getString(R.string.app_name);
	}

	@Override
	protected String getImageFilePrefix() {
		return getString(R.string.app_name);
	}

	@Override
	protected String getImageFileSuffix() {
		return ".jpg";
	}

	@Override
	protected String getTargetUrl() {
		return getString(R.string.targetUrl);
	}

}
