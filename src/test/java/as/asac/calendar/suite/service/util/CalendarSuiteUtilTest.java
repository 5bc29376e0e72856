/*
 * Checks the copy and edit booking URLs, the calendar display URL and the localization XML that
 * CalendarSuiteUtil builds, comparing them with the exact strings the portal's URLs render. setUp
 * adds calendars 101 and 102 in UTC, a public page events-uuid and one booking that crosses
 * midnight. It also puts on the mock request a theme display with instance id abc and a current
 * URL, which the copy and edit URLs read. _parameters splits an edit URL into decoded parameters
 * with the portlet namespace removed, so a test can check fields by name.
 */
package as.asac.calendar.suite.service.util;

import as.asac.calendar.suite.service.stubs.LiferayPortalStandIn;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.WebKeys;

import java.net.URLDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import org.springframework.mock.web.MockHttpServletRequest;

public class CalendarSuiteUtilTest {

	@Before
	public void setUp() {
		_portal = LiferayPortalStandIn.start();

		Calendar calendar = _portal.addCalendar(101, "UTC");

		_portal.addCalendar(102, "UTC");
		_portal.addLayout("events-uuid", false, "/web/guest/events");

		// 2027-01-15 23:30 to 2027-01-16 00:30 UTC

		_calendarBooking = _portal.addBooking(
			1, calendar, "Concert", 1800055800000L, 1800059400000L);

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.getPortletDisplay().setInstanceId("abc");
		themeDisplay.setURLCurrent("/web/guest/calendar?day=15");

		// The request URI becomes the path of every booking URL built from this request.
		_httpServletRequest.setRequestURI("/web/guest/calendar");
		_httpServletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
	}

	@Test
	public void testCopyCalendarBookingURL() throws Exception {
		// The redirect is the current URL, URL-encoded: / as %2F, ? as %3F, = as %3D.
		Assert.assertEquals(
			"/web/guest/calendar?p_p_id=" + _PORTLET_ID + "&p_p_lifecycle=1&_" +
				_PORTLET_ID + "_javax.portlet.action=cloneCalendarBooking&_" +
					_PORTLET_ID + "_calendarBookingId=1&_" + _PORTLET_ID +
						"_redirect=%2Fweb%2Fguest%2Fcalendar%3Fday%3D15",
			CalendarSuiteUtil.copyCalendarBookingURL(
				_calendarBooking, _httpServletRequest));
	}

	@Test
	public void testEditCalendarBookingURL() throws Exception {
		Assert.assertEquals(
			"/web/guest/calendar?p_p_id=" + _PORTLET_ID +
				"&p_p_lifecycle=0&p_p_state=pop_up&p_p_mode=view&_" +
					_PORTLET_ID + "_mvcPath=%2Fedit_calendar_booking.jsp&_" +
						_PORTLET_ID + "_calendarBookingId=1",
			CalendarSuiteUtil.editCalendarBookingURL(
				_calendarBooking, _httpServletRequest));
	}

	@Test
	public void testEditCalendarBookingURLOfRecurringBooking()
		throws Exception {

		LiferayPortalStandIn.set(_calendarBooking, "recurring", true);
		LiferayPortalStandIn.set(_calendarBooking, "instanceIndex", 2);

		Map<String, String> parameters = _parameters(
			CalendarSuiteUtil.editCalendarBookingURL(
				_calendarBooking, _httpServletRequest));

		// Without a preference the fields match the UTC times in setUp: 23:30 on 15 January to
		// 00:30 on the 16th, with January as month 0.
		Assert.assertEquals("101", parameters.get("calendarId"));
		Assert.assertEquals("false", parameters.get("allDay"));
		Assert.assertEquals("Concert", parameters.get("titleCurrentValue"));
		Assert.assertEquals("2", parameters.get("instanceIndex"));
		Assert.assertEquals("2027", parameters.get("startTimeYear"));
		Assert.assertEquals("0", parameters.get("startTimeMonth"));
		Assert.assertEquals("15", parameters.get("startTimeDay"));
		Assert.assertEquals("23", parameters.get("startTimeHour"));
		Assert.assertEquals("30", parameters.get("startTimeMinute"));
		Assert.assertEquals("16", parameters.get("endTimeDay"));
		Assert.assertEquals("0", parameters.get("endTimeHour"));
		Assert.assertNotNull(parameters.get("date"));

		// The portlet's time zone, one hour ahead in January, moves the occurrence

		_portal.addPortletPreference(_PORTLET_ID, "timeZoneId", "Europe/Madrid");

		// At UTC+1, 23:30 becomes 00:30 on the 16th and the 00:30 end becomes 01:30.
		parameters = _parameters(
			CalendarSuiteUtil.editCalendarBookingURL(
				_calendarBooking, _httpServletRequest));

		Assert.assertEquals("16", parameters.get("startTimeDay"));
		Assert.assertEquals("0", parameters.get("startTimeHour"));
		Assert.assertEquals("30", parameters.get("startTimeMinute"));
		Assert.assertEquals("1", parameters.get("endTimeHour"));
	}

	@Test
	public void testGetCalendarDisplayURL() {
		// The URL is the page's friendly URL with a render (0) lifecycle for the portlet named in
		// the setting.
		Assert.assertEquals(
			"/web/guest/events?p_p_id=com_acme_EventPortlet&p_p_lifecycle=0",
			String.valueOf(
				_getCalendarDisplayURL(
					101, "events-uuid|com_acme_EventPortlet", false)));
	}

	@Test
	public void testGetCalendarDisplayURLIsNullWhenAnythingIsMissing() {

		// No setting, a setting without exactly two parts, a missing calendar, a missing page

		Assert.assertNull(
			CalendarSuiteUtil.getCalendarDisplayURL(
				101, _portal.addLayoutSet(false, new UnicodeProperties()),
				_portletRequest));
		Assert.assertNull(_getCalendarDisplayURL(101, "events-uuid", false));
		Assert.assertNull(
			_getCalendarDisplayURL(101, "events-uuid|com_acme_EventPortlet|x", false));
		// Calendar 103 was never added.
		Assert.assertNull(
			_getCalendarDisplayURL(103, "events-uuid|com_acme_EventPortlet", false));
		// Calendar 102 exists, but other-uuid names no page.
		Assert.assertNull(
			_getCalendarDisplayURL(102, "other-uuid|com_acme_EventPortlet", false));
		// The page was added as public, so it is not found through the private layout set.
		Assert.assertNull(
			_getCalendarDisplayURL(101, "events-uuid|com_acme_EventPortlet", true));
	}

	@Test
	public void testGetLocalizationXmlFromRequest() {
		_portal.setAvailableLocales(
			LocaleUtil.US, LocaleUtil.SPAIN, LocaleUtil.GERMANY);

		Map<String, String> parameters = new HashMap<>();

		// Parameter names are the field name, an underscore and the language id.
		parameters.put("title_en_US", "Concert");
		parameters.put("title_es_ES", "Concierto");

		String xml = CalendarSuiteUtil.getLocalizationXmlFromRequest(
			LiferayPortalStandIn.portletRequest(parameters), "title");

		Assert.assertTrue(
			xml, xml.contains("<title language-id=\"en_US\">Concert</title>"));
		Assert.assertTrue(
			xml, xml.contains("<title language-id=\"es_ES\">Concierto</title>"));

		// A locale with no parameter is written too, blank

		Assert.assertTrue(
			xml, xml.contains("<title language-id=\"de_DE\"></title>"));
	}

	private Object _getCalendarDisplayURL(
		long calendarId, String value, boolean privateLayout) {

		UnicodeProperties settingsProperties = new UnicodeProperties();

		settingsProperties.put("calendar-" + calendarId, value);

		return CalendarSuiteUtil.getCalendarDisplayURL(
			calendarId, _portal.addLayoutSet(privateLayout, settingsProperties),
			_portletRequest);
	}

	/**
	 * Each parameter is split at = and the _<portletId>_ namespace is removed from its name, and
	 * each value is URL-decoded.
	 */
	private Map<String, String> _parameters(String url) throws Exception {
		Map<String, String> parameters = new HashMap<>();

		for (String parameter : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] nameAndValue = parameter.split("=");

			parameters.put(
				nameAndValue[0].replace("_" + _PORTLET_ID + "_", ""),
				URLDecoder.decode(nameAndValue[1], "UTF-8"));
		}

		return parameters;
	}

	/**
	 * Must match instance id abc on the theme display, because the module builds the portlet id
	 * from it.
	 */
	private static final String _PORTLET_ID =
		"com_liferay_calendar_web_portlet_CalendarPortlet_INSTANCE_abc";

	private CalendarBooking _calendarBooking;
	private final MockHttpServletRequest _httpServletRequest =
		new MockHttpServletRequest();
	private LiferayPortalStandIn _portal;
	private final javax.portlet.PortletRequest _portletRequest =
		LiferayPortalStandIn.portletRequest(Collections.emptyMap());

}
