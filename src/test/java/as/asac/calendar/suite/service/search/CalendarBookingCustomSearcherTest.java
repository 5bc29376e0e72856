/*
 * Checks CalendarBookingCustomSearcher's category, tag and exclusion filters, its ordering and its
 * paging against an in-memory portal that setUp rebuilds before each test. The _search and
 * _searchWithin helpers fix company, group and the _day(0) to _day(30) window, so each test varies
 * only the filters and the comparator. _titles turns results into titles, so expected order is
 * compared directly.
 */
package as.asac.calendar.suite.service.search;

import as.asac.calendar.suite.service.stubs.LiferayPortalStandIn;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Four bookings in two calendars; categories 11 and 12 are in one vocabulary, 21 and 22 in
 * another; tags 31 and 32. In start order: Concert, Opera, Swimming, Football.
 */
public class CalendarBookingCustomSearcherTest {

	@Before
	public void setUp() {
		LiferayPortalStandIn portal = LiferayPortalStandIn.start();

		Calendar calendar1 = portal.addCalendar(101, "UTC");
		Calendar calendar2 = portal.addCalendar(102, "UTC");

		AssetCategory sports = portal.addCategory(11, 1);
		AssetCategory music = portal.addCategory(12, 1);
		AssetCategory outdoor = portal.addCategory(21, 2);
		AssetCategory free = portal.addCategory(22, 2);

		AssetTag kids = portal.addTag(31);
		AssetTag family = portal.addTag(32);

		// Bookings are added out of start order (Football, Concert, Swimming, Opera) so that
		// sorting shows in the results. That insertion order is also what comes back when no
		// comparator is given.
		CalendarBooking football = portal.addBooking(
			1, calendar1, "Football", _day(4), _day(4) + _HOUR);
		CalendarBooking concert = portal.addBooking(
			2, calendar1, "Concert", _day(1), _day(1) + _HOUR);
		CalendarBooking swimming = portal.addBooking(
			3, calendar2, "Swimming", _day(3), _day(3) + _HOUR);
		CalendarBooking opera = portal.addBooking(
			4, calendar2, "Opera", _day(2), _day(2) + _HOUR);

		// Football has 11, 21 and tags 31, 32; Concert has 12, 22 and tag 32; Swimming has 11, 22
		// and tag 31; Opera has 12, 21 and no tag.
		portal.categorize(football, sports, outdoor);
		portal.categorize(concert, music, free);
		portal.categorize(swimming, sports, free);
		portal.categorize(opera, music, outdoor);

		portal.tag(football, kids, family);
		portal.tag(concert, family);
		portal.tag(swimming, kids);
	}

	@Test
	public void testSearchByCategoriesTagsAndExclusions() throws Exception {
		// Categories 21 or 22 cover all four bookings. Excluding 12 drops Concert and Opera.
		// Swimming and Football both carry tag 31 and a listed tag, so both stay, in start order.
		Assert.assertEquals(
			Arrays.asList("Swimming", "Football"),
			_titles(
				_search(
					new String[] {"21", "22"}, 0, false, "12",
					new long[] {31, 32}, 31, false, _BY_START)));
	}

	@Test
	public void testSearchByCategoriesAllOrAny() throws Exception {
		// All of 11 and 21 fits only Football. Any of them adds Opera (21) and Swimming (11). The
		// single id 21 gives Opera and Football.
		Assert.assertEquals(
			Arrays.asList("Football"),
			_titles(_search(new String[] {"11", "21"}, 0, true, null)));
		Assert.assertEquals(
			Arrays.asList("Opera", "Swimming", "Football"),
			_titles(_search(new String[] {"11", "21"}, 0, false, null)));
		Assert.assertEquals(
			Arrays.asList("Opera", "Football"),
			_titles(_search(null, 21, false, null)));
	}

	@Test
	public void testSearchByTagsAllOrAny() throws Exception {
		// Only Football has both tags. Either tag adds Concert and Swimming. Tag 32 alone gives
		// Concert and Football.
		Assert.assertEquals(
			Arrays.asList("Football"),
			_titles(_search(null, 0, false, null, new long[] {31, 32}, 0, true, _BY_START)));
		Assert.assertEquals(
			Arrays.asList("Concert", "Swimming", "Football"),
			_titles(_search(null, 0, false, null, new long[] {31, 32}, 0, false, _BY_START)));
		Assert.assertEquals(
			Arrays.asList("Concert", "Football"),
			_titles(_search(null, 0, false, null, null, 32, false, _BY_START)));

		// Tag ids of 0 are skipped: no tag step at all, and a list of zeros passes every booking
		// when all are required and none when any is

		Assert.assertEquals(4, _search(null, 0, false, null, null, 0, false, _BY_START).size());
		Assert.assertEquals(4, _search(null, 0, false, null, new long[] {0}, 0, true, _BY_START).size());
		Assert.assertEquals(0, _search(null, 0, false, null, new long[] {0}, 0, false, _BY_START).size());
	}

	/**
	 * The exclusion list is a comma-separated string; excluding 11 drops Football and Swimming.
	 */
	@Test
	public void testSearchExcludesBookingsWithAnyListedCategory() throws Exception {

		// Category 99 does not exist and excludes nothing

		Assert.assertEquals(
			Arrays.asList("Concert", "Opera"),
			_titles(_search(null, 0, false, "11,99")));
	}

	@Test
	public void testSearchSortsByTheComparator() throws Exception {
		// With a null comparator the portal leaves bookings in the order they were added.
		Assert.assertEquals(
			Arrays.asList("Football", "Concert", "Swimming", "Opera"),
			_titles(_search(null, 0, false, null, null, 0, false, null)));
		// Ordering by title gives alphabetical order instead of start order.
		Assert.assertEquals(
			Arrays.asList("Concert", "Football", "Opera", "Swimming"),
			_titles(
				_search(
					null, 0, false, null, null, 0, false,
					_orderBy(Comparator.comparing(booking -> booking.getTitle((String)null))))));
	}

	/**
	 * In start order the list is Concert, Opera, Swimming, Football. Positions 1 to 4 hold three
	 * bookings before one is dropped, so a page can come back shorter than end minus start.
	 */
	@Test
	public void testSearchPagedExcludingCategories() throws Exception {

		// The portal pages first (Opera, Swimming, Football), then Swimming is excluded

		Assert.assertEquals(
			Arrays.asList("Opera", "Football"),
			_titles(
				CalendarBookingCustomSearcher.search(
					LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, null, 0,
					null, _day(0), _day(30), false, "22", null, 1, 4,
					_BY_START)));
	}

	@Test
	public void testSearchWithinOneCategory() throws Exception {
		// Within 21 (Opera and Football), excluding 12 drops Opera. A category that was never
		// added gives an empty list.
		Assert.assertEquals(
			Arrays.asList("Football"), _titles(_searchWithin(21, "12")));
		Assert.assertEquals(
			Arrays.asList("Opera", "Football"), _titles(_searchWithin(21, null)));
		Assert.assertTrue(_searchWithin(99, null).isEmpty());
	}

	/**
	 * A fixed base instant plus whole days of 24 hours; each booking starts on its day and lasts
	 * one hour.
	 */
	private static long _day(int day) {
		return 1796083200000L + (day * 24 * _HOUR);
	}

	/**
	 * Wraps a plain Comparator as the OrderByComparator the search takes.
	 */
	private static OrderByComparator<CalendarBooking> _orderBy(
		Comparator<CalendarBooking> comparator) {

		return new OrderByComparator<CalendarBooking>() {

			@Override
			public int compare(
				CalendarBooking calendarBooking1,
				CalendarBooking calendarBooking2) {

				return comparator.compare(calendarBooking1, calendarBooking2);
			}

		};
	}

	/**
	 * Uses the overload without tag arguments.
	 */
	private static List<CalendarBooking> _search(
			String[] assetCategoryIds, long assetCategoryId,
			boolean assetCategoryAndOperator, String assetNotAnyCategoryIds)
		throws Exception {

		return CalendarBookingCustomSearcher.search(
			LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, null, 0, null,
			_day(0), _day(30), false, null, assetCategoryIds, assetCategoryId,
			assetCategoryAndOperator, assetNotAnyCategoryIds, _BY_START);
	}

	private static List<CalendarBooking> _search(
			String[] assetCategoryIds, long assetCategoryId,
			boolean assetCategoryAndOperator, String assetNotAnyCategoryIds,
			long[] assetTagIds, long assetTagId, boolean assetTagAndOperator,
			OrderByComparator<CalendarBooking> orderByComparator)
		throws Exception {

		return CalendarBookingCustomSearcher.search(
			LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, null, null, 0, null,
			_day(0), _day(30), false, null, assetCategoryIds, assetCategoryId,
			assetCategoryAndOperator, assetNotAnyCategoryIds, assetTagIds,
			assetTagId, assetTagAndOperator, orderByComparator);
	}

	/**
	 * Limits the search to calendars 101 and 102 and one category id. -1 for both bounds is the
	 * portal's ALL_POS, so nothing is cut.
	 */
	private static List<CalendarBooking> _searchWithin(
			long categoryId, String assetNotAnyCategoryIds)
		throws Exception {

		return CalendarBookingCustomSearcher.search(
			LiferayPortalStandIn.COMPANY_ID, _GROUP_IDS, new long[] {101, 102},
			categoryId, null, 0, null, _day(0), _day(30), false,
			assetNotAnyCategoryIds, null, -1, -1, _BY_START);
	}

	private static List<String> _titles(List<CalendarBooking> calendarBookings) {
		List<String> titles = new ArrayList<>();

		for (CalendarBooking calendarBooking : calendarBookings) {
			titles.add(calendarBooking.getTitleCurrentValue());
		}

		return titles;
	}

	private static final OrderByComparator<CalendarBooking> _BY_START =
		_orderBy(Comparator.comparingLong(CalendarBooking::getStartTime));

	private static final long[] _GROUP_IDS = {LiferayPortalStandIn.GROUP_ID};

	private static final long _HOUR = 3600000;

}
