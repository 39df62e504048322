/*
 * Classpath-rooted icon paths for the split, repeat, adjust, rectify and run commands; RUN reuses
 * the facade view icon.
 */
package com.talmetra.cityengine.facadewizard;

public interface IImageKeys
{
	public static final String Y_SPLIT = "/icons/ysplit.png"; 
	public static final String Y_REPEAT = "/icons/yrepeat.png"; 
	public static final String X_SPLIT = "/icons/xsplit.png"; 
	public static final String X_REPEAT = "/icons/xrepeat.png"; 
	public static final String Z_ADJUST = "/icons/zadjust.png";				
	public static final String RECTIFY = "/icons/rectify.png";
	public static final String AUTO_RECTIFY = "/icons/auto_rectify.png";
	public static final String RUN = "/icons/facadeview.png";
}
