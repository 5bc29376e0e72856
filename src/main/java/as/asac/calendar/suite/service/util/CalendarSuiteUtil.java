/*
 * Builds portlet URLs for calendar display pages and for copying or editing calendar bookings, and
 * merges per-locale request parameters into a localization XML string. getCalendarDisplayURL
 * resolves a page and portlet from a layout-set setting keyed by calendar id. The copy and edit
 * builders target the calendar portlet instance that shares the current portlet display's instance
 * id, and both need the request to carry the theme display attribute. Lookup failures are logged,
 * and the methods return null or a blank string rather than throwing.
 */
package as.asac.calendar.suite.service.util;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarLocalServiceUtil;
import com.liferay.calendar.util.JCalendarUtil;
import com.liferay.petra.string.StringBundler;
import com.liferay.petra.string.StringPool;
import com.liferay.petra.string.StringUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.portlet.LiferayPortletMode;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.security.auth.PrincipalException;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.TimeZoneUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.portlet.PortletModeException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;

public class CalendarSuiteUtil {

	public static LiferayPortletURL getCalendarDisplayURL(
			long calendarId, LayoutSet layoutSet, PortletRequest portletRequest) {

		UnicodeProperties layoutSetTypeSettings = layoutSet.getSettingsProperties();
		if (_log.isTraceEnabled()) {
			_log.trace("getCalendarDisplayURL: ");
			_log.trace("calendarId: " + calendarId);
			_log.trace("layoutSetTypeSettings: " + layoutSetTypeSettings.toString());
		}
		

		// With no "calendar-<id>" entry in the layout set's settings there is no display page, so
		// null is returned before any service lookup.
		if (!layoutSetTypeSettings.containsKey("calendar-" + calendarId)) {
			return null;
		}

		// Setting value has the form "<layoutUuid>|<portletId>"
		String value = layoutSetTypeSettings.get("calendar-" + calendarId);

		try {
			// The calendar is fetched only to confirm it exists; a missing calendar returns null.
			Calendar calendar = CalendarLocalServiceUtil.fetchCalendar(calendarId);

			if(!Validator.isNotNull(calendar)) {
				return null;
			}

			// A value such as "uuid|portletId" splits into exactly two parts; a value with no
			// separator or with more than one separator returns null.
			List<String> valueList = StringUtil.split(value, '|');

			String portletId = StringPool.BLANK;

			if (valueList.size() != 2) {

				return null;
			}

			String uuid = valueList.get(0);

			// The page is resolved within the same group and on the same public or private side as
			// the layout set.
			Layout displayLayout = LayoutLocalServiceUtil.getLayoutByUuidAndGroupId(uuid, layoutSet.getGroupId(), layoutSet.isPrivateLayout());


			if(!Validator.isNotNull(displayLayout)) {

				return null;
			}

			portletId = valueList.get(1);

			// The render-phase URL points at the configured portlet on that page and carries no
			// parameters.
			return PortletURLFactoryUtil.create(
				portletRequest, portletId, displayLayout, PortletRequest.RENDER_PHASE);

		} catch (PrincipalException e) {

			_log.error(e);

			return null;
		} catch (PortalException e) {

			_log.error(e);

			return null;

		}
	}

	/**
	 * Builds an action-phase URL that runs the cloneCalendarBooking command for this booking and
	 * then redirects back to the current page.
	 */
	public static String copyCalendarBookingURL(CalendarBooking calendarBooking, HttpServletRequest httpServletRequest) {

		ThemeDisplay themeDisplay = (ThemeDisplay)httpServletRequest.getAttribute(
				WebKeys.THEME_DISPLAY);

		
		// Pairing the fixed calendar portlet name with the current instance id sends the URL to
		// the calendar instance rendering this request.
		String portletId = "com_liferay_calendar_web_portlet_CalendarPortlet_INSTANCE_" + themeDisplay.getPortletDisplay().getInstanceId();

		PortletURL cloneCalendarBookingURL = PortletURLFactoryUtil.create(httpServletRequest, portletId, PortletRequest.ACTION_PHASE);

		cloneCalendarBookingURL.setParameter("javax.portlet.action", "cloneCalendarBooking");
		cloneCalendarBookingURL.setParameter("calendarBookingId", String.valueOf(calendarBooking.getCalendarBookingId()));
		cloneCalendarBookingURL.setParameter("redirect", themeDisplay.getURLCurrent());
		
		return cloneCalendarBookingURL.toString();		
		
	}

	/**
	 * Builds a pop-up render URL that opens the booking edit page; on a window-state, portlet-mode
	 * or portal error it logs the error and returns a blank string.
	 */
	public static String editCalendarBookingURL(CalendarBooking calendarBooking, HttpServletRequest httpServletRequest) {
		String editCalendarBookingURL = StringPool.BLANK;

		try {
			ThemeDisplay themeDisplay = (ThemeDisplay)httpServletRequest.getAttribute(
					WebKeys.THEME_DISPLAY);

			// The booking's own calendar time zone is the default, and a non-blank timeZoneId
			// portlet preference overrides it.
			TimeZone timeZone = calendarBooking.getCalendar().getTimeZone();

			String portletId = "com_liferay_calendar_web_portlet_CalendarPortlet_INSTANCE_" + themeDisplay.getPortletDisplay().getInstanceId();

			PortletPreferences portletPreferences =
				PortletPreferencesFactoryUtil.getPortletPreferences(
					httpServletRequest, portletId);


			String timeZoneId = portletPreferences.getValue("timeZoneId", StringPool.BLANK);
			
			if (Validator.isNotNull(timeZoneId)) {				
				timeZone = TimeZoneUtil.getTimeZone(timeZoneId);
			}

			LiferayPortletURL editCalendarBooking = PortletURLFactoryUtil.create(httpServletRequest, portletId, PortletRequest.RENDER_PHASE);
			editCalendarBooking.setWindowState(LiferayWindowState.POP_UP);
			editCalendarBooking.setPortletMode(LiferayPortletMode.VIEW);

			// Non-recurring bookings carry only this path and the booking id, because the
			// recurring block below is skipped.
			editCalendarBooking.setParameter("mvcPath", "/edit_calendar_booking.jsp");
			
			editCalendarBooking.setParameter("calendarBookingId", String.valueOf(calendarBooking.getCalendarBookingId()));

			java.util.Calendar defaultStartTimeJCalendar = null;
			java.util.Calendar startTimeJCalendar = null;
			java.util.Calendar endTimeJCalendar = null;
			
			_log.trace("timeZone: " + timeZone);
			_log.trace("timeZoneId: " + timeZoneId);
						
			// Recurring bookings need the instance details to open the right occurrence
			if (calendarBooking.isRecurring()) {
				
				// The default date is the current time in the chosen zone with the minute cleared;
				// adding zero hours leaves the hour unchanged, so 14:37:12 becomes 14:00:12.
				defaultStartTimeJCalendar = CalendarFactoryUtil.getCalendar(timeZone);
				defaultStartTimeJCalendar.add(java.util.Calendar.HOUR, 0);
				defaultStartTimeJCalendar.set(java.util.Calendar.MINUTE, 0);
				
				// Start and end are split into fields in the chosen zone, so the same booking can
				// show different hours under a preference override.
				startTimeJCalendar = JCalendarUtil.getJCalendar(calendarBooking.getStartTime(), timeZone);
				endTimeJCalendar = JCalendarUtil.getJCalendar(calendarBooking.getEndTime(), timeZone);

				// The date parameter is sent as epoch milliseconds.
				editCalendarBooking.setParameter("date", String.valueOf(defaultStartTimeJCalendar.getTimeInMillis()));

				editCalendarBooking.setParameter("calendarId", String.valueOf(calendarBooking.getCalendarId()));
				
				editCalendarBooking.setParameter("allDay", String.valueOf(calendarBooking.isAllDay()));
				editCalendarBooking.setParameter("titleCurrentValue", String.valueOf(calendarBooking.getTitleCurrentValue()));
				editCalendarBooking.setParameter("instanceIndex", String.valueOf(calendarBooking.getInstanceIndex()));
				
				editCalendarBooking.setParameter("startTimeYear", String.valueOf(startTimeJCalendar.get(java.util.Calendar.YEAR)));
				// Calendar months are zero-based, so January is sent as 0.
				editCalendarBooking.setParameter("startTimeMonth", String.valueOf(startTimeJCalendar.get(java.util.Calendar.MONTH)));
				editCalendarBooking.setParameter("startTimeDay", String.valueOf(startTimeJCalendar.get(java.util.Calendar.DAY_OF_MONTH)));
				editCalendarBooking.setParameter("startTimeHour", String.valueOf(startTimeJCalendar.get(java.util.Calendar.HOUR_OF_DAY)));
				editCalendarBooking.setParameter("startTimeMinute", String.valueOf(startTimeJCalendar.get(java.util.Calendar.MINUTE)));

				editCalendarBooking.setParameter("endTimeYear", String.valueOf(endTimeJCalendar.get(java.util.Calendar.YEAR)));
				editCalendarBooking.setParameter("endTimeMonth", String.valueOf(endTimeJCalendar.get(java.util.Calendar.MONTH)));
				editCalendarBooking.setParameter("endTimeDay", String.valueOf(endTimeJCalendar.get(java.util.Calendar.DAY_OF_MONTH)));
				editCalendarBooking.setParameter("endTimeHour", String.valueOf(endTimeJCalendar.get(java.util.Calendar.HOUR_OF_DAY)));
				editCalendarBooking.setParameter("endTimeMinute", String.valueOf(endTimeJCalendar.get(java.util.Calendar.MINUTE)));

			}			
			
			editCalendarBookingURL = editCalendarBooking.toString();

			_log.trace("editCalendarBookingURL: " + editCalendarBookingURL);
			
		} catch (WindowStateException | PortletModeException | PortalException e) {

			_log.error(e);


		}
		
		return editCalendarBookingURL;
	}

	public static String getLocalizationXmlFromRequest(
			PortletRequest portletRequest, String parameter) {

			// The XML starts as null, and each merged value builds on the result of the previous
			// locale.
			String xml = null;

			for (Locale locale : LanguageUtil.getAvailableLocales()) {
				String languageId = LocaleUtil.toLanguageId(locale);

			String value = ParamUtil.getString(
				portletRequest, StringBundler.concat(parameter, "_", languageId));

			if (value != null) {
				xml = LocalizationUtil.updateLocalization(xml, parameter, value, languageId);
			}
		}

		return xml;
	}	
	
	


	/**
	 * This logger is shared by all static methods; getCalendarDisplayURL and
	 * editCalendarBookingURL write trace output through it.
	 */
	private static Log _log = LogFactoryUtil.getLog(CalendarSuiteUtil.class);

}
