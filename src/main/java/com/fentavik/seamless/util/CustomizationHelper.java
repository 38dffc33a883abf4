/*
 * Holds view styling settings for ad layouts: text and per-element colors kept as strings,
 * typefaces, float text sizes, drawable resource IDs and paddings. Callers fill it through
 * setters, and views read it back through getters. Every getter returns the stored value unchanged
 * except the padding getters, which treat the stored ints as dp and convert them to pixels with
 * the application context's display metrics at call time. Fields left unset read as 0 or null, so
 * a padding getter then returns 0 pixels.
 */
package com.fentavik.seamless.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;

public class CustomizationHelper
{

	/**
	 * Application context from the constructor, read only by dpToPixel to get display metrics for
	 * the padding getters.
	 */
	Context			context;

	/**
	 * General text style: the color is an unparsed string, and the typeface and size are returned
	 * exactly as set, with no unit conversion applied to textSize.
	 */
	String			textColor;
	Typeface		textFontTypeFace;
	float			textSize;

	/**
	 * Per-element colors for the maia layout, stored as given; this class does not parse or
	 * validate their format.
	 */
	String			maiaContainerTitleColor;
	String			maiaAppNameColor;
	String			maiaSponsorColor;
	String			maiaDescriptionColor;
	String			maiaTaglineColor;
	String			maiaDownloadInfoColor;
	String			maiaCTAColor;

	/**
	 * Per-element typefaces, null until set.
	 */
	Typeface		maiaContainerTitleFont;
	Typeface		maiaAppNameFont;
	Typeface		maiaSponsorFont;
	Typeface		maiaDescriptionFont;
	Typeface		maiaTaglineFont;
	Typeface		maiaDownloadInfoFont;
	Typeface		maiaCTAFont;

	/**
	 * Per-element text sizes, returned as stored with no dp or sp conversion, unlike the paddings.
	 */
	float			maiaContainerTitleSize;
	float			maiaAppNameSize;
	float			maiaSponsorSize;
	float			maiaDescriptionSize;
	float			maiaTaglineSize;
	float			maiaDownloadInfoSize;
	float			maiaCTASize;

	/**
	 * Paddings in dp, set together through setPadding and converted to pixels on every read.
	 */
	int				paddingLeft;
	int				paddingRight;
	int				paddingBottom;
	int				paddingTop;

	/**
	 * Drawable resource IDs, 0 when unset; no lookup is done here, so any value is accepted.
	 */
	int				containerBackgroundID;
	int				cardBackgroundID;
	int				cardButtonBackgroundID;
	int				cardFooterBackgroundID;

	/**
	 * Ad frame paddings in dp with their own setters, converted to pixels on read like the other
	 * paddings.
	 */
	int				customAdFramePaddingTop;
	int				customAdFramePaddingBottom;

	/**
	 * Creates a new instance.
	 * 
	 * @param context
	 *            Context whose application context is kept for resource
	 *            retrieval.
	 */
	public CustomizationHelper(Context context)
	{
		// Keeping the application context rather than the argument means this helper does not hold
		// on to the passed context, such as an Activity, for its own lifetime.
		this.context = context.getApplicationContext();
	}

	public int getCustomAdFramePaddingTop()
	{
		// Converts on each call rather than caching; for example, 10 dp at density 1.5 returns 15
		// pixels.
		return dpToPixel(customAdFramePaddingTop);
	}

	public void setCustomAdFramePaddingTop(int customAdFramePaddingTop)
	{
		// Stores the raw dp value; conversion happens only in the getter.
		this.customAdFramePaddingTop = customAdFramePaddingTop;
	}

	public int getCustomAdFramePaddingBottom()
	{
		return dpToPixel(customAdFramePaddingBottom);
	}

	public void setCustomAdFramePaddingBottom(int customAdFramePaddingBottom)
	{
		this.customAdFramePaddingBottom = customAdFramePaddingBottom;
	}

	public Typeface getTextFontTypeFace()
	{
		return textFontTypeFace;
	}

	public void setTextFontTypeFace(Typeface textFontTypeFace)
	{
		this.textFontTypeFace = textFontTypeFace;
	}

	public int getCardFooterBackgroundID()
	{
		return cardFooterBackgroundID;
	}

	/**
	 * Resource ID stored without checking that it exists; 0 is the unset default.
	 */
	public void setCardFooterBackgroundID(int cardFooterBackgroundID)
	{
		this.cardFooterBackgroundID = cardFooterBackgroundID;
	}

	public int getCardButtonBackgroundID()
	{
		return cardButtonBackgroundID;
	}

	public void setCardButtonBackgroundID(int cardButtonBackgroundID)
	{
		this.cardButtonBackgroundID = cardButtonBackgroundID;
	}

	public int getContainerBackgroundID()
	{
		return containerBackgroundID;
	}

	public void setContainerBackgroundID(int containerBackgroundID)
	{
		this.containerBackgroundID = containerBackgroundID;
	}

	public int getCardBackgroundID()
	{
		return cardBackgroundID;
	}

	public void setCardBackgroundID(int cardBackgroundID)
	{
		this.cardBackgroundID = cardBackgroundID;
	}

	/**
	 * Returns pixels, not the dp stored by setPadding, so reading back gives the number passed in
	 * only when density is 1.
	 */
	public int getPaddingLeft()
	{
		return dpToPixel(paddingLeft);
	}

	public int getPaddingRight()
	{
		return dpToPixel(paddingRight);
	}

	public int getPaddingTop()
	{
		return dpToPixel(paddingTop);
	}

	public int getPaddingBottom()
	{
		return dpToPixel(paddingBottom);
	}

	public String getTextColor()
	{
		return textColor;
	}

	public void setTextColor(String textColor)
	{
		this.textColor = textColor;
	}

	public float getTextSize()
	{
		return textSize;
	}

	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
	}

	/**
	 * Parameter order is bottom, top, left, right, not the left, top, right, bottom order of
	 * View.setPadding, so swapping arguments puts padding on the wrong sides. Values are dp and
	 * are not validated, so negatives pass through to dpToPixel.
	 */
	public void setPadding(int paddingBottom, int paddingTop, int paddingLeft, int paddingRight)
	{
		this.paddingBottom = paddingBottom;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingTop = paddingTop;
	}

	// Converts a dp value to pixels
	private int dpToPixel(int size)
	{
		Resources resources = context.getResources();
		// applyDimension multiplies by the display density and the cast truncates toward zero; for
		// example, 5 dp at density 1.5 is 7.5 and is returned as 7, while 8 dp at density 2.0
		// gives 16.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, resources.getDisplayMetrics());
		return px;
	}

	/**
	 * Each maia color, size and font accessor pair below stores and returns its field directly,
	 * with no conversion or validation.
	 */
	public String getMaiaContainerTitleColor()
	{
		return maiaContainerTitleColor;
	}

	public void setMaiaContainerTitleColor(String maiaContainerTitleColor)
	{
		this.maiaContainerTitleColor = maiaContainerTitleColor;
	}

	public String getMaiaAppNameColor()
	{
		return maiaAppNameColor;
	}

	public void setMaiaAppNameColor(String maiaAppNameColor)
	{
		this.maiaAppNameColor = maiaAppNameColor;
	}

	public String getMaiaSponsorColor()
	{
		return maiaSponsorColor;
	}

	public void setMaiaSponsorColor(String maiaSponsorColor)
	{
		this.maiaSponsorColor = maiaSponsorColor;
	}

	public String getMaiaDescriptionColor()
	{
		return maiaDescriptionColor;
	}

	public void setMaiaDescriptionColor(String maiaDescriptionColor)
	{
		this.maiaDescriptionColor = maiaDescriptionColor;
	}

	public String getMaiaTaglineColor()
	{
		return maiaTaglineColor;
	}

	public void setMaiaTaglineColor(String maiaTaglineColor)
	{
		this.maiaTaglineColor = maiaTaglineColor;
	}

	public String getMaiaDownloadInfoColor()
	{
		return maiaDownloadInfoColor;
	}

	public void setMaiaDownloadInfoColor(String maiaDownloadInfoColor)
	{
		this.maiaDownloadInfoColor = maiaDownloadInfoColor;
	}

	public String getMaiaCTAColor()
	{
		return maiaCTAColor;
	}

	public void setMaiaCTAColor(String maiaCTAColor)
	{
		this.maiaCTAColor = maiaCTAColor;
	}

	public float getMaiaContainerTitleSize()
	{
		return maiaContainerTitleSize;
	}

	public void setMaiaContainerTitleSize(float maiaContainerTitleSize)
	{
		this.maiaContainerTitleSize = maiaContainerTitleSize;
	}

	public float getMaiaAppNameSize()
	{
		return maiaAppNameSize;
	}

	public void setMaiaAppNameSize(float maiaAppNameSize)
	{
		this.maiaAppNameSize = maiaAppNameSize;
	}

	public float getMaiaSponsorSize()
	{
		return maiaSponsorSize;
	}

	public void setMaiaSponsorSize(float maiaSponsorSize)
	{
		this.maiaSponsorSize = maiaSponsorSize;
	}

	public float getMaiaDescriptionSize()
	{
		return maiaDescriptionSize;
	}

	public void setMaiaDescriptionSize(float maiaDescriptionSize)
	{
		this.maiaDescriptionSize = maiaDescriptionSize;
	}

	public float getMaiaTaglineSize()
	{
		return maiaTaglineSize;
	}

	public void setMaiaTaglineSize(float maiaTaglineSize)
	{
		this.maiaTaglineSize = maiaTaglineSize;
	}

	public float getMaiaDownloadInfoSize()
	{
		return maiaDownloadInfoSize;
	}

	public void setMaiaDownloadInfoSize(float maiaDownloadInfoSize)
	{
		this.maiaDownloadInfoSize = maiaDownloadInfoSize;
	}

	public float getMaiaCTASize()
	{
		return maiaCTASize;
	}

	public void setMaiaCTASize(float maiaCTASize)
	{
		this.maiaCTASize = maiaCTASize;
	}

	public Typeface getMaiaContainerTitleFont()
	{
		return maiaContainerTitleFont;
	}

	public void setMaiaContainerTitleFont(Typeface maiaContainerTitleFont)
	{
		this.maiaContainerTitleFont = maiaContainerTitleFont;
	}

	public Typeface getMaiaAppNameFont()
	{
		return maiaAppNameFont;
	}

	public void setMaiaAppNameFont(Typeface maiaAppNameFont)
	{
		this.maiaAppNameFont = maiaAppNameFont;
	}

	public Typeface getMaiaSponsorFont()
	{
		return maiaSponsorFont;
	}

	public void setMaiaSponsorFont(Typeface maiaSponsorFont)
	{
		this.maiaSponsorFont = maiaSponsorFont;
	}

	public Typeface getMaiaDescriptionFont()
	{
		return maiaDescriptionFont;
	}

	public void setMaiaDescriptionFont(Typeface maiaDescriptionFont)
	{
		this.maiaDescriptionFont = maiaDescriptionFont;
	}

	public Typeface getMaiaTaglineFont()
	{
		return maiaTaglineFont;
	}

	public void setMaiaTaglineFont(Typeface maiaTaglineFont)
	{
		this.maiaTaglineFont = maiaTaglineFont;
	}

	public Typeface getMaiaDownloadInfoFont()
	{
		return maiaDownloadInfoFont;
	}

	public void setMaiaDownloadInfoFont(Typeface maiaDownloadInfoFont)
	{
		this.maiaDownloadInfoFont = maiaDownloadInfoFont;
	}

	public Typeface getMaiaCTAFont()
	{
		return maiaCTAFont;
	}

	public void setMaiaCTAFont(Typeface maiaCTAFont)
	{
		// Setting null clears the call-to-action font back to its unset default.
		this.maiaCTAFont = maiaCTAFont;
	}
}
