/*
 * Checks how AssetCategoryUtil reads a category's priority property as a number and takes the
 * largest one over a booking's categories or a list, either across every vocabulary (0) or within
 * one. setUp gives the categories numeric, non-numeric and missing priorities, so the zero cases
 * are covered next to the numeric ones.
 */
package as.asac.calendar.suite.service.util;

import as.asac.calendar.suite.service.stubs.LiferayPortalStandIn;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.calendar.model.CalendarBooking;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Categories 11 and 12 are in vocabulary 1, 21, 22 and 23 in vocabulary 2.
 */
public class AssetCategoryUtilTest {

	@Before
	public void setUp() {
		_portal = LiferayPortalStandIn.start();

		_category11 = _addCategory(11, 1, "3");
		_category12 = _addCategory(12, 1, "7");
		_category21 = _addCategory(21, 2, "9");
		_category22 = _addCategory(22, 2, "high");
		_category23 = _addCategory(23, 2, null);
	}

	@Test
	public void testGetMaxAssetCategoryPriorityOfBooking() {
		CalendarBooking calendarBooking = _portal.addBooking(
			1, _portal.addCalendar(101, "UTC"), "Concert", 0, 3600000);

		_portal.categorize(calendarBooking, _category11, _category12, _category21);

		// Across all vocabularies, 21's 9 is highest. Vocabulary 1 holds 11 and 12, giving 7. No
		// category is in vocabulary 3, so the result is 0.
		Assert.assertEquals(
			9, AssetCategoryUtil.getMaxAssetCategoryPriority(calendarBooking, 0));
		Assert.assertEquals(
			7, AssetCategoryUtil.getMaxAssetCategoryPriority(calendarBooking, 1));
		Assert.assertEquals(
			0, AssetCategoryUtil.getMaxAssetCategoryPriority(calendarBooking, 3));
	}

	@Test
	public void testGetMaxAssetCategoryPriorityOfList() {
		// 23 has no priority and counts as 0, so 21's 9 wins. Within vocabulary 1 only 11 remains,
		// giving 3.
		Assert.assertEquals(
			9,
			AssetCategoryUtil.getMaxAssetCategoryPriority(
				Arrays.asList(_category11, _category21, _category23), 0));
		Assert.assertEquals(
			3,
			AssetCategoryUtil.getMaxAssetCategoryPriority(
				Arrays.asList(_category11, _category21, _category23), 1));
	}

	@Test
	public void testMissingOrNonNumericPriorityIsZero() {
		Assert.assertEquals(
			3, AssetCategoryUtil.getAssetCategoryPriority(_category11));
		Assert.assertEquals(
			0, AssetCategoryUtil.getAssetCategoryPriority(_category22));
		Assert.assertEquals(
			0, AssetCategoryUtil.getAssetCategoryPriority(_category23));
		Assert.assertEquals(
			0,
			AssetCategoryUtil.getMaxAssetCategoryPriority(
				Arrays.asList(_category22, _category23), 0));
	}

	/**
	 * The property can be added before its category because the portal stores properties by
	 * category id and key, apart from the category.
	 */
	private AssetCategory _addCategory(
		long categoryId, long vocabularyId, String priority) {

		if (priority != null) {
			_portal.addCategoryProperty(categoryId, "priority", priority);
		}

		return _portal.addCategory(categoryId, vocabularyId);
	}

	private AssetCategory _category11;
	private AssetCategory _category12;
	private AssetCategory _category21;
	private AssetCategory _category22;
	private AssetCategory _category23;
	private LiferayPortalStandIn _portal;

}
