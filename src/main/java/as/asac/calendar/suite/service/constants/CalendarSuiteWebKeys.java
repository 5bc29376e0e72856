/*
 * Holds string constants: upper-case keys such as CALENDAR alongside the keys inherited from
 * WebKeys, lower-case display identifiers, a firstDayOfWeek key, and JSP paths under
 * /html/suite/displays.
 */
package as.asac.calendar.suite.service.constants;

import com.liferay.portal.kernel.util.WebKeys;

/**
 * Implementing WebKeys lets code reach both the inherited portal keys and these added ones through
 * this single class name.
 */
public class CalendarSuiteWebKeys implements WebKeys {
	public static final String CALENDAR = "CALENDAR";
	public static final String CALENDAR_DATA = "CALENDAR_DATA";
	public static final String CALENDAR_BOOKING = "CALENDAR_BOOKING";
	public static final String CALENDAR_RESOURCE = "CALENDAR_RESOURCE";

	/**
	 * These values are plain lower-case words, not copies of their constant names like the keys
	 * above.
	 */
	public static final String CALENDAR_DATA_DOCUMENTS = "documents";
	public static final String CALENDAR_DATA_GALLERY = "gallery";

	/**
	 * All display values except DISPLAY_DETAIL carry a display- prefix, so code should compare
	 * against these constants rather than rely on the prefix.
	 */
	public static final String DISPLAY_LIST = "display-list";
	public static final String DISPLAY_AUI_CALENDAR = "display-aui-calendar";
	public static final String DISPLAY_MONTH = "display-month";
	public static final String DISPLAY_CALENDAR = "display-calendar";
	public static final String DISPLAY_WEEK = "display-week";
	public static final String DISPLAY_DAY = "display-day";
	public static final String DISPLAY_YEAR = "display-year";

	public static final String DISPLAY_DETAIL = "detail";

	public static final String FIRST_DAY_OF_WEEK = "firstDayOfWeek";

	public static final String WEEK_JSP = "/html/suite/displays/week.jsp";
	public static final String DETAIL_JSP = "/html/suite/displays/detail.jsp";
	public static final String DETAIL_SERVICE_JSP = "/html/suite/displays/detail-service.jsp";	
	public static final String LIST_JSP = "/html/suite/displays/list.jsp";
	public static final String DAY_JSP = "/html/suite/displays/day.jsp";
	public static final String MONTH_JSP = "/html/suite/displays/month.jsp";
	public static final String YEAR_JSP = "/html/suite/displays/year.jsp";
	
	public static final String PUBLIC_TIME_PARAM = "PUBLIC-TIME-PARAM";
}
