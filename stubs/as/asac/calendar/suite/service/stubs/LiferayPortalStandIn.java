/**
 * Stand-in for the Liferay portal, which hosts this module and is not rebuilt here. It keeps in
 * memory what a caller puts in and registers plain Proxy services through the portal's own
 * *LocalServiceUtil and *Util setters, answering only the members that the module calls.
 * Every answer is computed from the rows it holds; missing rows behave as in the portal: get*
 * throws the matching NoSuch*Exception, fetch* returns null, and models are equal by primary
 * key. Localization is the portal's real LocalizationImpl, handed the JDK's XML factories.
 */
package as.asac.calendar.suite.service.stubs;

import com.liferay.asset.category.property.exception.NoSuchCategoryPropertyException;
import com.liferay.asset.category.property.model.AssetCategoryProperty;
import com.liferay.asset.category.property.service.AssetCategoryPropertyLocalService;
import com.liferay.asset.category.property.service.AssetCategoryPropertyLocalServiceUtil;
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
import com.liferay.calendar.service.CalendarLocalService;
import com.liferay.calendar.service.CalendarLocalServiceUtil;
import com.liferay.portal.kernel.exception.NoSuchLayoutException;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactory;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.security.xml.SecureXMLFactoryProvider;
import com.liferay.portal.kernel.security.xml.SecureXMLFactoryProviderUtil;
import com.liferay.portal.kernel.service.LayoutLocalService;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.PortalClassLoaderUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.util.LocalizationImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

import javax.servlet.http.HttpServletRequest;

import javax.xml.stream.XMLInputFactory;

public class LiferayPortalStandIn {

	public static final long COMPANY_ID = 1;

	public static final long GROUP_ID = 20;

	/**
	 * Starts an empty portal and registers its services, replacing those of any earlier one.
	 */
	public static LiferayPortalStandIn start() {
		LiferayPortalStandIn portal = new LiferayPortalStandIn();

		CalendarBookingLocalServiceUtil.setService(
			_proxy(CalendarBookingLocalService.class, portal::_calendarBookings));
		CalendarLocalServiceUtil.setService(
			_proxy(
				CalendarLocalService.class,
				_only(
					"fetchCalendar",
					args -> portal._calendars.get((Long)args[0]))));
		AssetEntryLocalServiceUtil.setService(
			_proxy(AssetEntryLocalService.class, portal::_assetEntries));
		AssetCategoryLocalServiceUtil.setService(
			_proxy(AssetCategoryLocalService.class, portal::_assetCategories));
		AssetTagLocalServiceUtil.setService(
			_proxy(AssetTagLocalService.class, portal::_assetTags));
		AssetCategoryPropertyLocalServiceUtil.setService(
			_proxy(
				AssetCategoryPropertyLocalService.class,
				portal::_assetCategoryProperties));
		LayoutLocalServiceUtil.setService(
			_proxy(LayoutLocalService.class, portal::_layouts));

		new PortletURLFactoryUtil().setPortletURLFactory(
			_proxy(PortletURLFactory.class, LiferayPortalStandIn::_portletURL));
		new PortletPreferencesFactoryUtil().setPortletPreferencesFactory(
			_proxy(
				PortletPreferencesFactory.class, portal::_portletPreferences));
		// Every getAvailableLocales overload answers this one set, which is empty until
		// setAvailableLocales. The portal can instead give a group its own locales.
		new LanguageUtil().setLanguage(
			_proxy(
				Language.class,
				_only("getAvailableLocales", args -> portal._availableLocales)));

		// No portal property is set here, so each one reads as unset

		PropsUtil.setProps(_proxy(Props.class, _only("get", args -> null)));

		PortalClassLoaderUtil.setClassLoader(
			LiferayPortalStandIn.class.getClassLoader());

		// Hands out the JDK's default XMLInputFactory, without the external-entity and DTD
		// settings that the portal's provider puts on its factories.
		new SecureXMLFactoryProviderUtil().setSecureXMLFactoryProvider(
			_proxy(
				SecureXMLFactoryProvider.class,
				_only(
					"newXMLInputFactory", args -> XMLInputFactory.newInstance())));
		new LocalizationUtil().setLocalization(new LocalizationImpl());

		return portal;
	}

	/**
	 * A portlet request that answers getParameter from the given names and values.
	 */
	public static PortletRequest portletRequest(Map<String, String> parameters) {
		return _proxy(
			PortletRequest.class,
			_only("getParameter", args -> parameters.get(args[0])));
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
		Calendar calendar = _model(
			Calendar.class, "calendarId", calendarId, "timeZone",
			TimeZone.getTimeZone(timeZoneId));

		_calendars.put(calendarId, calendar);

		return calendar;
	}

	public AssetCategory addCategory(long categoryId, long vocabularyId) {
		AssetCategory assetCategory = _model(
			AssetCategory.class, "categoryId", categoryId, "vocabularyId",
			vocabularyId);

		_assetCategories.put(categoryId, assetCategory);

		return assetCategory;
	}

	public void addCategoryProperty(long categoryId, String key, String value) {
		_assetCategoryProperties.put(
			categoryId + "#" + key,
			_model(
				AssetCategoryProperty.class, "categoryPropertyId",
				(long)_assetCategoryProperties.size() + 1, "categoryId",
				categoryId, "key", key, "value", value));
	}

	/**
	 * Adds a page of the group above.
	 */
	public Layout addLayout(
		String uuid, boolean privateLayout, String friendlyURL) {

		Layout layout = _model(
			Layout.class, "plid", (long)_layouts.size() + 1, "uuid", uuid,
			"groupId", GROUP_ID, "privateLayout", privateLayout, "friendlyURL",
			friendlyURL);

		_layouts.put(uuid + "#" + privateLayout, layout);

		return layout;
	}

	/**
	 * The public or private layout set of the group above, with the given settings.
	 */
	public LayoutSet addLayoutSet(
		boolean privateLayout, UnicodeProperties settingsProperties) {

		return _model(
			LayoutSet.class, "layoutSetId", privateLayout ? 2L : 1L, "groupId",
			GROUP_ID, "privateLayout", privateLayout, "settingsProperties",
			settingsProperties);
	}

	public void addPortletPreference(
		String portletId, String key, String value) {

		_portletPreferences.computeIfAbsent(
			portletId, id -> new HashMap<>()
		).put(
			key, value
		);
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

	public void setAvailableLocales(Locale... locales) {
		_availableLocales = new LinkedHashSet<>(Arrays.asList(locales));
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

	/**
	 * Renders a portlet URL as the portal does: the page, the portlet, its lifecycle, window
	 * state and mode, then each parameter under the portlet's namespace.
	 */
	private static Object _portletURL(String name, Object[] args) {
		String path = null;

		if ((args.length == 3) && (args[0] instanceof HttpServletRequest)) {
			path = ((HttpServletRequest)args[0]).getRequestURI();
		}
		else if ((args.length == 4) && (args[2] instanceof Layout)) {
			path = ((Layout)args[2]).getFriendlyURL();
		}

		if (!name.equals("create") || !(args[1] instanceof String) ||
			(path == null)) {

			throw new UnsupportedOperationException(name);
		}

		String lifecycle = (String)args[args.length - 1];

		StringBuilder sb = new StringBuilder(path);

		sb.append("?p_p_id=");
		sb.append(args[1]);
		sb.append("&p_p_lifecycle=");
		sb.append(_LIFECYCLES.getOrDefault(lifecycle, lifecycle));

		String namespace = "_" + args[1] + "_";
		String[] windowStateAndPortletMode = new String[2];
		Map<String, String> parameters = new LinkedHashMap<>();

		return _proxy(
			LiferayPortletURL.class,
			(urlName, urlArgs) -> {
				if (urlName.equals("setWindowState")) {
					windowStateAndPortletMode[0] = "&p_p_state=" + urlArgs[0];
				}
				else if (urlName.equals("setPortletMode")) {
					windowStateAndPortletMode[1] = "&p_p_mode=" + urlArgs[0];
				}
				else if (urlName.equals("setParameter")) {
					parameters.put((String)urlArgs[0], (String)urlArgs[1]);
				}
				else if (urlName.equals("toString")) {
					StringBuilder urlSB = new StringBuilder(sb);

					for (String value : windowStateAndPortletMode) {
						if (value != null) {
							urlSB.append(value);
						}
					}

					for (Map.Entry<String, String> entry :
							parameters.entrySet()) {

						urlSB.append("&");
						urlSB.append(
							URLEncoder.encode(
								namespace + entry.getKey(), "UTF-8"));
						urlSB.append("=");
						urlSB.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}

					return urlSB.toString();
				}
				else {
					throw new UnsupportedOperationException(urlName);
				}

				return null;
			});
	}

	/**
	 * Answers the one method of that name, and no other.
	 */
	private static Answer _only(
		String methodName, Function<Object[], Object> function) {

		return (name, args) -> {
			if (!name.equals(methodName)) {
				throw new UnsupportedOperationException(name);
			}

			return function.apply(args);
		};
	}

	private static <T> T _proxy(Class<T> type, Answer answer) {
		return type.cast(
			Proxy.newProxyInstance(
				type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> answer.answer(
					method.getName(), (args == null) ? new Object[0] : args)));
	}

	private Object _assetCategories(String name, Object[] args)
		throws Exception {

		if (name.equals("getCategories") && (args.length == 2) &&
			(args[0] instanceof String)) {

			AssetEntry assetEntry = _fetchEntry((String)args[0], (Long)args[1]);

			if (assetEntry == null) {
				return new ArrayList<>();
			}

			return new ArrayList<>(_entryCategories.get(assetEntry.getEntryId()));
		}
		else if (name.equals("getEntryCategories")) {
			// An entry id that was never added throws a NullPointerException in this stub, while
			// the portal returns an empty list.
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

	private Object _assetCategoryProperties(String name, Object[] args)
		throws Exception {

		if (!name.equals("getCategoryProperty") || (args.length != 2)) {
			throw new UnsupportedOperationException(name);
		}

		AssetCategoryProperty assetCategoryProperty =
			_assetCategoryProperties.get(args[0] + "#" + args[1]);

		if (assetCategoryProperty == null) {
			throw new NoSuchCategoryPropertyException(
				"No AssetCategoryProperty exists with the key {categoryId=" +
					args[0] + ", key=" + args[1] + "}");
		}

		return assetCategoryProperty;
	}

	private Object _assetEntries(String name, Object[] args) throws Exception {
		if (!name.equals("getEntry") || (args.length != 2)) {
			throw new UnsupportedOperationException(name);
		}

		AssetEntry assetEntry = null;

		if (args[0] instanceof String) {
			assetEntry = _fetchEntry((String)args[0], (Long)args[1]);
		}
		else {
			for (AssetEntry curAssetEntry : _assetEntries.values()) {
				if ((curAssetEntry.getGroupId() == (Long)args[0]) &&
					curAssetEntry.getClassUuid().equals(args[1])) {

					assetEntry = curAssetEntry;
				}
			}
		}

		if (assetEntry == null) {
			throw new NoSuchEntryException(
				"No AssetEntry exists for " + args[0] + " and " + args[1]);
		}

		return assetEntry;
	}

	private Object _assetTags(String name, Object[] args) {
		// An entry id that was never added throws a NullPointerException here for both methods,
		// while the portal gives an empty list and false.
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

		// Only company, groups, calendar ids, the time window, statuses and a title substring
		// filter here. Arguments 3, 4, 8 and 9 are never read, while the portal's search narrows
		// by calendar resources and parent booking and, when asked, expands recurring bookings
		// into their occurrences.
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

	private AssetEntry _fetchEntry(String className, long classPK) {
		for (AssetEntry assetEntry : _assetEntries.values()) {
			if (assetEntry.getClassName().equals(className) &&
				(assetEntry.getClassPK() == classPK)) {

				return assetEntry;
			}
		}

		return null;
	}

	private Object _layouts(String name, Object[] args) throws Exception {
		if (!name.equals("getLayoutByUuidAndGroupId")) {
			throw new UnsupportedOperationException(name);
		}

		Layout layout = _layouts.get(args[0] + "#" + args[2]);

		if ((layout == null) || (layout.getGroupId() != (Long)args[1])) {
			throw new NoSuchLayoutException(
				"No Layout exists with the key {uuid=" + args[0] + ", groupId=" +
					args[1] + ", privateLayout=" + args[2] + "}");
		}

		return layout;
	}

	private Object _portletPreferences(String name, Object[] args) {
		if (!name.equals("getPortletPreferences") || (args.length != 2) ||
			!(args[0] instanceof HttpServletRequest)) {

			throw new UnsupportedOperationException(name);
		}

		Map<String, String> preferences = _portletPreferences.getOrDefault(
			args[1], Collections.emptyMap());

		return _proxy(
			PortletPreferences.class,
			_only(
				"getValue",
				valueArgs -> preferences.getOrDefault(
					valueArgs[0], (String)valueArgs[1])));
	}

	private static final Map<String, String> _LIFECYCLES =
		new HashMap<String, String>() {
			{
				put(PortletRequest.ACTION_PHASE, "1");
				put(PortletRequest.RENDER_PHASE, "0");
				put(PortletRequest.RESOURCE_PHASE, "2");
			}
		};

	private final Map<Long, AssetCategory> _assetCategories = new HashMap<>();
	private final Map<String, AssetCategoryProperty> _assetCategoryProperties =
		new HashMap<>();
	private final Map<Long, AssetEntry> _assetEntries = new LinkedHashMap<>();
	private Set<Locale> _availableLocales = new LinkedHashSet<>();
	private final Map<Long, CalendarBooking> _calendarBookings =
		new LinkedHashMap<>();
	private final Map<Long, Calendar> _calendars = new HashMap<>();
	private final Map<Long, List<AssetCategory>> _entryCategories =
		new HashMap<>();
	private final Map<Long, List<AssetTag>> _entryTags = new HashMap<>();
	private final Map<String, Layout> _layouts = new HashMap<>();
	private final Map<String, Map<String, String>> _portletPreferences =
		new HashMap<>();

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
