package as.asac.calendar.suite.service.util;

/**
 * Declares an empty class with no fields or methods.
 */
public class CalendarSuitePaths {

}
