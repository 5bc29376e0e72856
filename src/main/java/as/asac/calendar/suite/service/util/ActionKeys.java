/*
 * Extends the portal's permission action-key constants with extra keys, each set to a string equal
 * to its own field name, so callers can use inherited and added actions through one type.
 */
package as.asac.calendar.suite.service.util;

/**
 * ActionKeys class
 *
 * The ActionKeys class holds standard and custom permissions. 
 *
 */
public class ActionKeys extends com.liferay.portal.kernel.security.permission.ActionKeys {
	
	public static final String ADD_RESOURCE = "ADD_RESOURCE";
	
	public static final String ADD_CALENDAR = "ADD_CALENDAR";
	public static final String VIEW_BOOKING_DETAILS = "VIEW_BOOKING_DETAILS";
	public static final String MANAGE_BOOKINGS = "MANAGE_BOOKINGS";
	public static final String MANAGE_CALENDARS = "MANAGE_CALENDARS";

}
