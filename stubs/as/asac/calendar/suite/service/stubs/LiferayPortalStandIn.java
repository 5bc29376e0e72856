/**
 * Stand-in for the Liferay portal, which hosts this module and is not rebuilt here. It keeps in
 * memory what a caller puts in and registers plain Proxy services through the portal's own
 * *LocalServiceUtil setters, answering only the members that the module's jobs call. Every answer
 * is computed from the rows it holds; missing rows behave as in the portal: get* throws the
 * matching NoSuch*Exception, fetch* returns null, and models are equal by primary key.
 */
package as.asac.calendar.suite.service.stubs;

import com.liferay.asset.kernel.exception.NoSuchCategoryException;
import com.liferay.asset.kernel.exception.NoSuchEntryException;
import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.asset.kernel.service.AssetCategoryLocalService;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalService;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetTagLocalService;
import com.liferay.asset.kernel.service.AssetTagLocalServiceUtil;
import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalService;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.Validator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LiferayPortalStandIn {

	public static final long COMPANY_ID = 1;

	public static final long GROUP_ID = 20;

	/**
	 * Starts an empty portal and registers its services, replacing those of any earlier one.
	 */
	public static LiferayPortalStandIn start() {
		LiferayPortalStandIn portal = new LiferayPortalStandIn();

		CalendarBookingLocalServiceUtil.setService(
			_service(CalendarBookingLocalService.class, portal::_calendarBookings));
		AssetEntryLocalServiceUtil.setService(
			_service(AssetEntryLocalService.class, portal::_assetEntries));
		AssetCategoryLocalServiceUtil.setService(
			_service(AssetCategoryLocalService.class, portal::_assetCategories));
		AssetTagLocalServiceUtil.setService(
			_service(AssetTagLocalService.class, portal::_assetTags));

		return portal;
	}

	/**
	 * Sets one field of a model made here, such as "recurring" or "status" of a booking.
	 */
	public static void set(Object model, String field, Object value) {
		((Row)Proxy.getInvocationHandler(model))._values.put(field, value);
	}

	/**
	 * Adds a booking of the company and group above, with its asset entry, as the portal does.
	 */
	public CalendarBooking addBooking(
		long calendarBookingId, Calendar calendar, String title, long startTime,
		long endTime) {

		CalendarBooking calendarBooking = _model(
			CalendarBooking.class, "calendarBookingId", calendarBookingId,
			"uuid", "uuid-" + calendarBookingId, "companyId", COMPANY_ID,
			"groupId", GROUP_ID, "calendar", calendar, "calendarId",
			calendar.getCalendarId(), "title", title, "titleCurrentValue",
			title, "startTime", startTime, "endTime", endTime, "status", 0,
			"recurring", false, "allDay", false, "instanceIndex", 0);

		_calendarBookings.put(calendarBookingId, calendarBooking);

		AssetEntry assetEntry = _model(
			AssetEntry.class, "entryId", (long)_assetEntries.size() + 1,
			"className", CalendarBooking.class.getName(), "classPK",
			calendarBookingId, "groupId", GROUP_ID, "classUuid",
			calendarBooking.getUuid());

		_assetEntries.put(calendarBookingId, assetEntry);
		_entryCategories.put(assetEntry.getEntryId(), new ArrayList<>());
		_entryTags.put(assetEntry.getEntryId(), new ArrayList<>());

		return calendarBooking;
	}

	public Calendar addCalendar(long calendarId, String timeZoneId) {
		return _model(
			Calendar.class, "calendarId", calendarId, "timeZone",
			TimeZone.getTimeZone(timeZoneId));
	}

	public AssetCategory addCategory(long categoryId, long vocabularyId) {
		AssetCategory assetCategory = _model(
			AssetCategory.class, "categoryId", categoryId, "vocabularyId",
			vocabularyId);

		_assetCategories.put(categoryId, assetCategory);

		return assetCategory;
	}

	public AssetTag addTag(long tagId) {
		return _model(AssetTag.class, "tagId", tagId);
	}

	public void categorize(
		CalendarBooking calendarBooking, AssetCategory... assetCategories) {

		for (AssetCategory assetCategory : assetCategories) {
			_entryCategories.get(
				_entry(calendarBooking).getEntryId()
			).add(
				assetCategory
			);
		}
	}

	public void tag(CalendarBooking calendarBooking, AssetTag... assetTags) {
		for (AssetTag assetTag : assetTags) {
			_entryTags.get(
				_entry(calendarBooking).getEntryId()
			).add(
				assetTag
			);
		}
	}

	/**
	 * Makes a model whose primary key is the first field given.
	 */
	private static <T> T _model(Class<T> type, Object... fieldsAndValues) {

		Map<String, Object> values = new HashMap<>();

		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			values.put((String)fieldsAndValues[i], fieldsAndValues[i + 1]);
		}

		return type.cast(
			Proxy.newProxyInstance(
				type.getClassLoader(), new Class<?>[] {type},
				new Row(type, (String)fieldsAndValues[0], values)));
	}

	private static <T> T _service(Class<T> type, Answer answer) {
		return type.cast(
			Proxy.newProxyInstance(
				type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> answer.answer(
					method.getName(), (args == null) ? new Object[0] : args)));
	}

	private Object _assetCategories(String name, Object[] args)
		throws Exception {

		if (name.equals("getEntryCategories")) {
			return new ArrayList<>(_entryCategories.get((Long)args[0]));
		}
		else if (name.equals("fetchAssetCategory")) {
			return _assetCategories.get((Long)args[0]);
		}
		else if (name.equals("getAssetCategory")) {
			AssetCategory assetCategory = _assetCategories.get((Long)args[0]);

			if (assetCategory == null) {
				throw new NoSuchCategoryException(
					"No AssetCategory exists with the primary key " + args[0]);
			}

			return assetCategory;
		}

		throw new UnsupportedOperationException(name);
	}

	private Object _assetEntries(String name, Object[] args) throws Exception {
		if (name.equals("getEntry")) {
			for (AssetEntry assetEntry : _assetEntries.values()) {
				if ((args[0] instanceof String) ?
						(assetEntry.getClassName().equals(args[0]) &&
						 (assetEntry.getClassPK() == (Long)args[1])) :
							((assetEntry.getGroupId() == (Long)args[0]) &&
							 assetEntry.getClassUuid().equals(args[1]))) {

					return assetEntry;
				}
			}

			throw new NoSuchEntryException(
				"No AssetEntry exists for " + args[0] + " and " + args[1]);
		}

		throw new UnsupportedOperationException(name);
	}

	private Object _assetTags(String name, Object[] args) {
		List<AssetTag> assetTags = _entryTags.get((Long)args[0]);

		if (name.equals("getAssetEntryAssetTags")) {
			return new ArrayList<>(assetTags);
		}
		else if (name.equals("hasAssetEntryAssetTag")) {
			return assetTags.stream(
			).anyMatch(
				assetTag -> assetTag.getTagId() == (Long)args[1]
			);
		}

		throw new UnsupportedOperationException(name);
	}

	@SuppressWarnings("unchecked")
	private Object _calendarBookings(String name, Object[] args) {
		if (!name.equals("search") || (args.length != 14)) {
			throw new UnsupportedOperationException(name);
		}

		long[] groupIds = (long[])args[1];
		long[] calendarIds = (long[])args[2];
		String keywords = (String)args[5];
		int[] statuses = (int[])args[10];

		List<CalendarBooking> calendarBookings = new ArrayList<>();

		for (CalendarBooking calendarBooking : _calendarBookings.values()) {
			if ((calendarBooking.getCompanyId() == (Long)args[0]) &&
				(ArrayUtil.isEmpty(groupIds) ||
				 ArrayUtil.contains(groupIds, calendarBooking.getGroupId())) &&
				(ArrayUtil.isEmpty(calendarIds) ||
				 ArrayUtil.contains(
					 calendarIds, calendarBooking.getCalendarId())) &&
				(calendarBooking.getStartTime() < (Long)args[7]) &&
				(calendarBooking.getEndTime() > (Long)args[6]) &&
				(ArrayUtil.isEmpty(statuses) ||
				 ArrayUtil.contains(statuses, calendarBooking.getStatus())) &&
				(Validator.isBlank(keywords) ||
				 calendarBooking.getTitle(
					 (String)null
				 ).contains(
					 keywords
				 ))) {

				calendarBookings.add(calendarBooking);
			}
		}

		if (args[13] != null) {
			calendarBookings.sort((OrderByComparator<CalendarBooking>)args[13]);
		}

		return ListUtil.subList(
			calendarBookings, (Integer)args[11], (Integer)args[12]);
	}

	private AssetEntry _entry(CalendarBooking calendarBooking) {
		return _assetEntries.get(calendarBooking.getCalendarBookingId());
	}

	private final Map<Long, AssetCategory> _assetCategories = new HashMap<>();
	private final Map<Long, AssetEntry> _assetEntries = new LinkedHashMap<>();
	private final Map<Long, CalendarBooking> _calendarBookings =
		new LinkedHashMap<>();
	private final Map<Long, List<AssetCategory>> _entryCategories =
		new HashMap<>();
	private final Map<Long, List<AssetTag>> _entryTags = new HashMap<>();

	private interface Answer {

		public Object answer(String name, Object[] args) throws Exception;

	}

	/**
	 * A model: each getter or "is" method answers the field of its name, whatever its arguments,
	 * so getTitle(locale) answers the title.
	 */
	private static class Row implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();

			if (name.equals("equals")) {
				return (args[0] != null) &&
					Proxy.isProxyClass(args[0].getClass()) &&
					(Proxy.getInvocationHandler(args[0]) instanceof Row) &&
					_key().equals(((Row)Proxy.getInvocationHandler(args[0]))._key());
			}
			else if (name.equals("hashCode")) {
				return _key().hashCode();
			}
			else if (name.equals("toString")) {
				return _key();
			}

			String field = name.replaceFirst("^(get|is)", "");

			field = Character.toLowerCase(field.charAt(0)) + field.substring(1);

			if (!_values.containsKey(field)) {
				throw new UnsupportedOperationException(
					_type.getSimpleName() + "." + name);
			}

			return _values.get(field);
		}

		private Row(
			Class<?> type, String primaryKey, Map<String, Object> values) {

			_type = type;
			_primaryKey = primaryKey;
			_values = values;
		}

		private String _key() {
			return _type.getSimpleName() + "#" + _values.get(_primaryKey);
		}

		private final String _primaryKey;
		private final Class<?> _type;
		private final Map<String, Object> _values;

	}

}
