/*
 * Localized UI strings keyed by constant name. A bundle named I18N is loaded once from
 * OSGI-INF/l10n for the default locale. value looks up the constant's name in it and, when
 * arguments are given, formats the result with MessageFormat.
 */
package com.talmetra.cityengine.facadewizard;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.corebounce.caf.I18Ncaf;

public enum I18N
{
	FACADEWIZARD,
	SELECT_REGION,
	SET_REGION_HEIGHT_,
	IMMEDIATE_SAVE_AND_GENERATE_FOR_SELECTED_SHAPES,
	CLEAR_SNAP_HISTORY,
	NEW_FACADE_FROM_SELECTION,
	NEW_FACADE_FROM_IMAGE,
	SAVE_RULES_AND_TEXTURES_FOR_CURRENT_FACADE,
	DISCARD_CURRENT_FACADE,
	RESET_CAMERA,
	_MOVE,
	SET_REGION_WIDTH_,
	SELECT_IMAGE,
	SELECT_RULE_FILE_TO_SAVE_FACADE_TO,
	SET_REGION_WIDTH_METERS,
	REGION_WIDTH,
	SET_REGION_HEIGHT_METERS,
	REGION_HEIGHT,
	LAYERS,
	FACADE_IMAGE,
	SPLIT_LINES, 
	RUN, 
	CLOSE, 
	FACADE_WIZARD_BETA2,
	X_SPLIT,
	X_REPEAT,
	Y_SPLIT,
	Y_REPEAT,
	Z_ADJUST;
	
	private static final ResourceBundle RESOURCE_BUNDLE = getBundle(); 

	static ResourceBundle getBundle()
	{
		try 
		{ 
			// custom resource bundle to support OSGI-INF based localization...
			return ResourceBundle.getBundle("I18N", Locale.getDefault(), new ResourceBundle.Control() {
				@Override
				public String toBundleName(String baseName, Locale locale) {
					// For the base name I18N and a German locale, super gives I18N_de, so the
					// bundle name becomes /OSGI-INF/l10n/I18N_de.
					String bundleName = super.toBundleName(baseName, locale);
					return "/OSGI-INF/l10n/"+bundleName;
				}
			});
		} 
		catch (Throwable e) 
		{
			// On failure the bundle stays null, and both value methods then fall back to the
			// flagged name.
			e.printStackTrace();
			return null;
		}
	}	
	
	public String value()
	{
		// A missing bundle or key yields the flagged constant name instead of the
		// MissingResourceException that getString would throw.
		if(RESOURCE_BUNDLE==null || !RESOURCE_BUNDLE.containsKey(toString()))
			return I18Ncaf.flagText(toString());
		return RESOURCE_BUNDLE.getString(toString());
	}

	public String value(Object... args)
	{
		// On this fallback path the arguments are dropped.
		if(RESOURCE_BUNDLE==null || !RESOURCE_BUNDLE.containsKey(toString()))
			return I18Ncaf.flagText(toString());
		return MessageFormat.format(RESOURCE_BUNDLE.getString(toString()), args);
	}
}
