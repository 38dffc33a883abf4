/*
 * Maps each AdCategories constant to its display text through a chain of independent equality
 * checks in generateProperAdCategories. The display text equals the constant name except for
 * RealEstate, which gains a space, and a null argument falls back to the Uncategorised text.
 */
package com.fentavik.seamless.util;

/**
 * Content categories used for ad targeting.
 */
public class AdCategory
{

	public static enum AdCategories
	{
		Uncategorised, Art, Entertainment, Automotive, Business, Careers, Education, Family, Health, Food, Hobies, Home, Politics, News, Science, Pets, Sports, Fashion, Technology, Travel, RealEstate, Shopping, Weather, Astrology, Women, Men,
	}

	/**
	 * Returns the display text for a category; for example, RealEstate yields "Real Estate" and
	 * Men yields "Men". Each check compares by reference and runs even after a match, which
	 * changes nothing because the constants are distinct. Every constant has a branch, so the
	 * initial empty value is never returned.
	 */
	public static String generateProperAdCategories(AdCategories adCategories)
	{
		String adCategoryString = "";
		if (adCategories == AdCategories.Art) adCategoryString = "Art";
		if (adCategories == AdCategories.Entertainment) adCategoryString = "Entertainment";
		if (adCategories == AdCategories.Automotive) adCategoryString = "Automotive";
		if (adCategories == AdCategories.Business) adCategoryString = "Business";
		if (adCategories == AdCategories.Careers) adCategoryString = "Careers";
		if (adCategories == AdCategories.Education) adCategoryString = "Education";
		if (adCategories == AdCategories.Family) adCategoryString = "Family";
		if (adCategories == AdCategories.Health) adCategoryString = "Health";
		if (adCategories == AdCategories.Food) adCategoryString = "Food";
		if (adCategories == AdCategories.Hobies) adCategoryString = "Hobies";
		if (adCategories == AdCategories.Home) adCategoryString = "Home";
		if (adCategories == AdCategories.Politics) adCategoryString = "Politics";
		if (adCategories == AdCategories.News) adCategoryString = "News";
		if (adCategories == AdCategories.Science) adCategoryString = "Science";
		if (adCategories == AdCategories.Pets) adCategoryString = "Pets";
		if (adCategories == AdCategories.Sports) adCategoryString = "Sports";
		if (adCategories == AdCategories.Fashion) adCategoryString = "Fashion";
		if (adCategories == AdCategories.Technology) adCategoryString = "Technology";
		if (adCategories == AdCategories.Travel) adCategoryString = "Travel";
		if (adCategories == AdCategories.RealEstate) adCategoryString = "Real Estate";
		if (adCategories == AdCategories.Shopping) adCategoryString = "Shopping";
		if (adCategories == AdCategories.Weather) adCategoryString = "Weather";
		if (adCategories == AdCategories.Astrology) adCategoryString = "Astrology";
		if (adCategories == AdCategories.Women) adCategoryString = "Women";
		if (adCategories == AdCategories.Men) adCategoryString = "Men";

		// This check runs last and also accepts null, so a null argument yields "Uncategorised"
		// rather than the empty default. The == comparisons above never dereference the argument,
		// so null reaches this line without an exception.
		if (adCategories == AdCategories.Uncategorised || adCategories == null) adCategoryString = "Uncategorised";

		return adCategoryString;

	}

}
