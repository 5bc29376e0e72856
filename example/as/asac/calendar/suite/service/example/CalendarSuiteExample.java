package as.asac.calendar.suite.service.example;

import as.asac.calendar.suite.service.search.CalendarBookingCustomSearcher;
import as.asac.calendar.suite.service.stubs.LiferayPortalStandIn;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.ArrayList;
import java.util.List;

/**
 * Example: starts the portal stand-in, puts in a few bookings, categories and tags, and runs the
 * module's jobs on them, printing what comes back.
 */
public class CalendarSuiteExample {

	public static void main(String[] args) throws Exception {
		LiferayPortalStandIn portal = LiferayPortalStandIn.start();

		Calendar theatre = portal.addCalendar(101, "Europe/Madrid");
		Calendar stadium = portal.addCalendar(102, "Europe/Madrid");

		// Vocabulary 1: kind of event; vocabulary 2: audience

		AssetCategory play = portal.addCategory(11, 1);
		AssetCategory match = portal.addCategory(12, 1);
		AssetCategory adults = portal.addCategory(21, 2);
		AssetCategory everyone = portal.addCategory(22, 2);

		AssetTag weekend = portal.addTag(31);
		AssetTag outdoors = portal.addTag(32);

		CalendarBooking hamlet = portal.addBooking(
			1, theatre, "Hamlet", _at(5, 20), _at(5, 23));
		CalendarBooking puppets = portal.addBooking(
			2, theatre, "Puppet show", _at(6, 11), _at(6, 12));
		CalendarBooking derby = portal.addBooking(
			3, stadium, "Derby", _at(6, 18), _at(6, 20));
		CalendarBooking cupFinal = portal.addBooking(
			4, stadium, "Cup final", _at(3, 21), _at(3, 23));

		portal.categorize(hamlet, play, adults);
		portal.categorize(puppets, play, everyone);
		portal.categorize(derby, match, everyone);
		portal.categorize(cupFinal, match, adults);

		portal.tag(hamlet, weekend);
		portal.tag(puppets, weekend, outdoors);
		portal.tag(derby, weekend, outdoors);

		System.out.println("Job 1: bookings filtered by categories and tags, by start");
		_print(
			"categories 11 and 21 (all)",
			_search(new String[] {"11", "21"}, 0, true, null, null, 0, false));
		_print(
			"categories 11 or 21 (any)",
			_search(new String[] {"11", "21"}, 0, false, null, null, 0, false));
		_print("category 12", _search(null, 12, false, null, null, 0, false));
		_print(
			"tags 31 and 32 (all)",
			_search(null, 0, false, null, new long[] {31, 32}, 0, true));
		_print(
			"tags 31 or 32 (any)",
			_search(null, 0, false, null, new long[] {31, 32}, 0, false));
		_print("tag 32", _search(null, 0, false, null, null, 32, false));
		_print(
			"category 11 or 12, not category 21",
			_search(new String[] {"11", "12"}, 0, false, "21", null, 0, false));
		_print(
			"categories 11 or 12, without tags (15-argument search)",
			CalendarBookingCustomSearcher.search(
				LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, null, 0,
				null, _at(1, 0), _at(30, 0), false, null,
				new String[] {"11", "12"}, 0, false, null, _BY_START));

		System.out.println("Job 2: bookings not in category 22, paged");

		for (int start = 0; start < 4; start += 2) {
			_print(
				"positions " + start + " to " + (start + 2),
				CalendarBookingCustomSearcher.search(
					LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, null, 0,
					null, _at(1, 0), _at(30, 0), false, "22", null, start,
					start + 2, _BY_START));
		}

		System.out.println("Job 3: bookings within one category");
		_print(
			"category 11, not category 21",
			CalendarBookingCustomSearcher.search(
				LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, 11, null, 0,
				null, _at(1, 0), _at(30, 0), false, "21", null, -1, -1,
				_BY_START));
		_print(
			"category 99, which does not exist",
			CalendarBookingCustomSearcher.search(
				LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, 99, null, 0,
				null, _at(1, 0), _at(30, 0), false, null, null, -1, -1,
				_BY_START));
	}

	private static long _at(int day, int hour) {
		java.util.Calendar jCalendar = java.util.Calendar.getInstance(
			java.util.TimeZone.getTimeZone("Europe/Madrid"));

		jCalendar.clear();
		jCalendar.set(2027, java.util.Calendar.MARCH, day, hour, 0);

		return jCalendar.getTimeInMillis();
	}

	private static void _print(
		String call, List<CalendarBooking> calendarBookings) {

		List<String> titles = new ArrayList<>();

		for (CalendarBooking calendarBooking : calendarBookings) {
			titles.add(calendarBooking.getTitleCurrentValue());
		}

		System.out.println("  " + call + ": " + titles);
	}

	private static List<CalendarBooking> _search(
			String[] assetCategoryIds, long assetCategoryId,
			boolean assetCategoryAndOperator, String assetNotAnyCategoryIds,
			long[] assetTagIds, long assetTagId, boolean assetTagAndOperator)
		throws Exception {

		return CalendarBookingCustomSearcher.search(
			LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, null, 0, null,
			_at(1, 0), _at(30, 0), false, null, assetCategoryIds,
			assetCategoryId, assetCategoryAndOperator, assetNotAnyCategoryIds,
			assetTagIds, assetTagId, assetTagAndOperator, _BY_START);
	}

	private static final OrderByComparator<CalendarBooking> _BY_START =
		new OrderByComparator<CalendarBooking>() {

			@Override
			public int compare(
				CalendarBooking calendarBooking1,
				CalendarBooking calendarBooking2) {

				return Long.compare(
					calendarBooking1.getStartTime(),
					calendarBooking2.getStartTime());
			}

		};

	private static final long[] _GROUP_IDS = {LiferayPortalStandIn.GROUP_ID};

}
