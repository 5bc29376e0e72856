/*
 * Runs the module's booking searches, category priorities, URL builders, localization XML and
 * shared keys against an in-memory portal, and prints each result. The portal is started first
 * because start() registers the services that every later module call reads. It then gets two
 * Madrid calendars, four categories in two vocabularies, two tags and four March 2027 bookings.
 * Each search uses the same company, group, 1 to 30 March window and _BY_START, so titles print in
 * start order: Cup final (3rd), Hamlet (5th), Puppet show (6th, 11:00), Derby (6th, 18:00).
 */
package as.asac.calendar.suite.service.example;

import as.asac.calendar.suite.service.constants.CalendarSuiteWebKeys;
import as.asac.calendar.suite.service.search.CalendarBookingCustomSearcher;
import as.asac.calendar.suite.service.stubs.LiferayPortalStandIn;
import as.asac.calendar.suite.service.util.ActionKeys;
import as.asac.calendar.suite.service.util.AssetCategoryUtil;
import as.asac.calendar.suite.service.util.CalendarSuiteUtil;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.UnicodeProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletRequest;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Example: starts the portal stand-in, puts in a few bookings, categories and tags, and runs the
 * module's searches, URLs and keys on them, printing what comes back.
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

		// Each booking gets one category from each vocabulary: Hamlet 11 and 21, Puppet show 11
		// and 22, Derby 12 and 22, Cup final 12 and 21. Cup final gets no tag below.
		portal.categorize(hamlet, play, adults);
		portal.categorize(puppets, play, everyone);
		portal.categorize(derby, match, everyone);
		portal.categorize(cupFinal, match, adults);

		portal.tag(hamlet, weekend);
		portal.tag(puppets, weekend, outdoors);
		portal.tag(derby, weekend, outdoors);

		System.out.println("Bookings filtered by categories and tags, by start");
		// Traced on this data: all of 11 and 21 leaves Hamlet; any of them gives Cup final,
		// Hamlet, Puppet show; category 12 gives Cup final, Derby; both tags leave Puppet show,
		// Derby; either tag adds Hamlet; tag 32 gives Puppet show, Derby; 11 or 12 without 21
		// leaves Puppet show, Derby.
		_print(
			"categories 11 and 21 (all)",
			_search(new String[] {"11", "21"}, 0, true, null, null, 0, false));
		_print(
			"categories 11 or 21 (any)",
			_search(new String[] {"11", "21"}, 0, false, null, null, 0, false));
		// A single id goes in the long argument, with null for the array.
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
		// This overload takes no tag arguments, and every booking has 11 or 12, so all four come
		// back.
		_print(
			"categories 11 or 12, without tags (15-argument search)",
			CalendarBookingCustomSearcher.search(
				LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, null, 0,
				null, _at(1, 0), _at(30, 0), false, null,
				new String[] {"11", "12"}, 0, false, null, _BY_START));

		System.out.println("Bookings not in category 22, paged");

		// The portal cuts each page of two from the start-ordered list before bookings in category
		// 22 are dropped. Positions 0 to 2 therefore give Cup final and Hamlet, and positions 2 to
		// 4 (Puppet show and Derby, both in 22) give an empty list rather than later matches.
		for (int start = 0; start < 4; start += 2) {
			_print(
				"positions " + start + " to " + (start + 2),
				CalendarBookingCustomSearcher.search(
					LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, null, 0,
					null, _at(1, 0), _at(30, 0), false, "22", null, start,
					start + 2, _BY_START));
		}

		System.out.println("Bookings within one category");
		// This overload takes one category id after the calendar ids, which are null here. -1 for
		// both bounds is the portal's ALL_POS, so nothing is cut. Of the bookings in 11, only
		// Puppet show lacks 21.
		_print(
			"category 11, not category 21",
			CalendarBookingCustomSearcher.search(
				LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, 11, null, 0,
				null, _at(1, 0), _at(30, 0), false, "21", null, -1, -1,
				_BY_START));
		// Category 99 was never added, and the result is an empty list rather than an exception.
		_print(
			"category 99, which does not exist",
			CalendarBookingCustomSearcher.search(
				LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, 99, null, 0,
				null, _at(1, 0), _at(30, 0), false, null, null, -1, -1,
				_BY_START));

		// Priorities are category properties under the key priority; category 22 gets none.
		portal.addCategoryProperty(11, "priority", "2");
		portal.addCategoryProperty(12, "priority", "5");
		portal.addCategoryProperty(21, "priority", "8");

		System.out.println("Highest category priority");
		// Vocabulary 0 takes every vocabulary: Hamlet's 11 (2) and 21 (8) give 8. Vocabulary 1
		// keeps only 11, giving 2. The list of 11, 12 and 22 gives 5.
		System.out.println(
			"  Hamlet (categories 11 and 21), every vocabulary: " +
				AssetCategoryUtil.getMaxAssetCategoryPriority(hamlet, 0));
		System.out.println(
			"  Hamlet, vocabulary 1: " +
				AssetCategoryUtil.getMaxAssetCategoryPriority(hamlet, 1));
		System.out.println(
			"  list of categories 11, 12 and 22 (no priority): " +
				AssetCategoryUtil.getMaxAssetCategoryPriority(
					Arrays.asList(play, match, everyone), 0));

		portal.addLayout("theatre-page", false, "/web/guest/theatre");

		UnicodeProperties settingsProperties = new UnicodeProperties();

		// A calendar's setting is keyed calendar-<id> and holds a page uuid and a portlet id split
		// by a bar. The page is public, matching the public layout set below, so calendar 101
		// prints /web/guest/theatre?p_p_id=com_acme_TheatrePortlet&p_p_lifecycle=0, and calendar
		// 102, which has no setting, prints null.
		settingsProperties.put("calendar-101", "theatre-page|com_acme_TheatrePortlet");

		LayoutSet layoutSet = portal.addLayoutSet(false, settingsProperties);

		Map<String, String> parameters = new HashMap<>();

		parameters.put("title_en_US", "Season opening");
		parameters.put("title_es_ES", "Apertura de temporada");

		PortletRequest portletRequest = LiferayPortalStandIn.portletRequest(
			parameters);

		System.out.println("Calendar display URL");
		System.out.println(
			"  calendar 101: " +
				CalendarSuiteUtil.getCalendarDisplayURL(
					101, layoutSet, portletRequest));
		System.out.println(
			"  calendar 102, with no setting: " +
				CalendarSuiteUtil.getCalendarDisplayURL(
					102, layoutSet, portletRequest));

		// The module reads the theme display from a request attribute. Its instance id x1 yields
		// the portlet id com_liferay_calendar_web_portlet_CalendarPortlet_INSTANCE_x1, its current
		// URL becomes the copy URL's redirect, and the request URI becomes each URL's path.
		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.getPortletDisplay().setInstanceId("x1");
		themeDisplay.setURLCurrent("/web/guest/calendar?week=10");

		MockHttpServletRequest httpServletRequest = new MockHttpServletRequest(
			"GET", "/web/guest/calendar");

		httpServletRequest.setAttribute(
			CalendarSuiteWebKeys.THEME_DISPLAY, themeDisplay);

		System.out.println("Copy booking URL");
		// Hamlet's copy URL is an action URL (p_p_lifecycle=1) naming cloneCalendarBooking and
		// booking 1, with /web/guest/calendar?week=10 URL-encoded as its redirect.
		System.out.println(
			"  Hamlet: " +
				CalendarSuiteUtil.copyCalendarBookingURL(
					hamlet, httpServletRequest));

		// A recurring booking's edit URL carries the occurrence itself: calendar, all-day flag,
		// title, instance index 3, and start and end split into date fields.
		LiferayPortalStandIn.set(derby, "recurring", true);
		LiferayPortalStandIn.set(derby, "instanceIndex", 3);

		// The preference is stored under the full portlet id built from x1. On 6 March 2027 Madrid
		// is UTC+1 and New York is UTC-5, so Derby's 18:00 to 20:00 comes out as startTimeDay 6,
		// startTimeHour 12 and endTimeHour 14, with startTimeMonth 2 because months count from 0.
		portal.addPortletPreference(
			"com_liferay_calendar_web_portlet_CalendarPortlet_INSTANCE_x1",
			"timeZoneId", "America/New_York");

		System.out.println("Edit booking URL");
		// Hamlet is not recurring, so its URL is a pop-up render URL carrying only mvcPath and
		// calendarBookingId.
		System.out.println(
			"  Hamlet: " +
				CalendarSuiteUtil.editCalendarBookingURL(
					hamlet, httpServletRequest));
		System.out.println(
			"  Derby (recurring, 18:00 in Madrid; the portlet's time zone is New York): " +
				CalendarSuiteUtil.editCalendarBookingURL(
					derby, httpServletRequest));

		// Only available locales are written, each from its title_<languageId> parameter; an
		// available locale without a parameter would be written blank.
		portal.setAvailableLocales(LocaleUtil.US, LocaleUtil.SPAIN);

		System.out.println("Localization XML of \"title\" from the request");
		System.out.println(
			"  " +
				CalendarSuiteUtil.getLocalizationXmlFromRequest(
					portletRequest, "title"));

		System.out.println("Shared keys");
		System.out.println(
			"  CalendarSuiteWebKeys.CALENDAR_BOOKING: " +
				CalendarSuiteWebKeys.CALENDAR_BOOKING);
		System.out.println(
			"  CalendarSuiteWebKeys.THEME_DISPLAY, from the portal's WebKeys: " +
				CalendarSuiteWebKeys.THEME_DISPLAY);
		System.out.println(
			"  ActionKeys.MANAGE_BOOKINGS: " + ActionKeys.MANAGE_BOOKINGS);
		System.out.println(
			"  ActionKeys.VIEW, from the portal's ActionKeys: " +
				ActionKeys.VIEW);
	}

	/**
	 * Gives the instant at minute 0 of the given day and hour of March 2027 in Madrid. clear()
	 * first drops the current seconds and milliseconds, which getInstance would otherwise leave
	 * in. Example: _at(1, 0) is 1 March 00:00 in Madrid, which is 23:00 UTC on 28 February; with
	 * _at(30, 0) it bounds a window that holds all four bookings.
	 */
	private static long _at(int day, int hour) {
		java.util.Calendar jCalendar = java.util.Calendar.getInstance(
			java.util.TimeZone.getTimeZone("Europe/Madrid"));

		jCalendar.clear();
		jCalendar.set(2027, java.util.Calendar.MARCH, day, hour, 0);

		return jCalendar.getTimeInMillis();
	}

	/**
	 * Titles print in returned order, so the output shows the comparator's effect.
	 */
	private static void _print(
		String call, List<CalendarBooking> calendarBookings) {

		List<String> titles = new ArrayList<>();

		for (CalendarBooking calendarBooking : calendarBookings) {
			titles.add(calendarBooking.getTitleCurrentValue());
		}

		System.out.println("  " + call + ": " + titles);
	}

	/**
	 * Keeps company, group, window and _BY_START the same on every call, so only the category and
	 * tag filters vary.
	 */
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

	/**
	 * Ascending start time. The portal sorts with it before it cuts a page.
	 */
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

	/**
	 * Every booking the portal adds is in GROUP_ID, so this group filter keeps all of them.
	 */
	private static final long[] _GROUP_IDS = {LiferayPortalStandIn.GROUP_ID};

}
