/*
 * Keeps a profile's title, comment and properties in fields; each getter returns what its setter
 * last stored, and title and comment start as null.
 */
package ixrevel.ui.importwizard;

import java.util.Properties;

/**
 * A profile held in memory.
 */
public class SimpleProfile implements Profile {
	private String title;
	private String comment;
	private Properties properties = new Properties();

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public Properties getProperties() {
		// The held object itself is returned, so changes made through it stay in the profile.
		return properties;
	}

	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}
