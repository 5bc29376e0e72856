/*
 * Finds the highest numeric "priority" property among asset categories, taken either from those
 * attached to a calendar booking or from a given list, and optionally only from one vocabulary.
 * Both overloads run the same filter-and-max loop and call getAssetCategoryPriority, which reads
 * the property for one category and falls back to 0.
 */
package as.asac.calendar.suite.service.util;

import com.liferay.asset.category.property.model.AssetCategoryProperty;
import com.liferay.asset.category.property.service.AssetCategoryPropertyLocalServiceUtil;
import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.Validator;

import java.util.List;
import java.util.Objects;

public class AssetCategoryUtil {

	// Get the maximum priority of all asset category connected to this calendar
	// booking
	public static int getMaxAssetCategoryPriority(CalendarBooking calendarBooking, long assetVocabularyId) {
		// Categories are looked up by the booking's class name and primary key, so only categories
		// attached to this booking are scanned.
		List <AssetCategory> eventCategories = AssetCategoryLocalServiceUtil.getCategories(CalendarBooking.class.getName(), calendarBooking.getCalendarBookingId()); 
		
		// Starting at 0 means an empty list, or one with only negative or missing priorities,
		// yields 0; for example, priorities 3 and 7 give 7.
		int maxPriority = 0;

		for (AssetCategory eventCategory : eventCategories) {
			// A vocabulary id of 0 counts as no filter, so every category is considered; otherwise
			// categories from other vocabularies are skipped.
			if (Validator.isNotNull(assetVocabularyId) && !Objects.equals(assetVocabularyId, eventCategory.getVocabularyId())) {
				continue;
			}
			
			int priority = getAssetCategoryPriority(eventCategory);
			
			if (priority > maxPriority) {
				maxPriority = priority;
			}
		}
		
		return maxPriority;
	}
	
	// Get the maximum priority of all asset categories in the given list
	public static int getMaxAssetCategoryPriority(List <AssetCategory> eventCategories, long assetVocabularyId) {
		int maxPriority = 0;

		for (AssetCategory eventCategory : eventCategories) {
			// Same vocabulary filter as the booking overload; a zero id keeps every category in
			// the list.
			if (Validator.isNotNull(assetVocabularyId) && !Objects.equals(assetVocabularyId, eventCategory.getVocabularyId())) {
				continue;
			}
			
			int priority = getAssetCategoryPriority(eventCategory);
			
			if (priority > maxPriority) {
				maxPriority = priority;
			}
		}
		
		return maxPriority;
	}

	// Get the priority property of an asset category, 0 if it is missing
	public static int getAssetCategoryPriority(AssetCategory assetCategory) {
		int value = 0;
		try {
			
			// The property is looked up by category id and the key held in PRIORITY.
			AssetCategoryProperty assetCategoryProperty = AssetCategoryPropertyLocalServiceUtil.getCategoryProperty(assetCategory.getCategoryId(), PRIORITY);
			
			// GetterUtil.getInteger turns a non-numeric value into 0.
			value = GetterUtil.getInteger(assetCategoryProperty.getValue());
		} catch (Exception e) {
		}
		// Any exception while reading the property, such as a missing property, leaves the value
		// at 0.
		return value;
	}

	private static String PRIORITY = "priority";

}
