/*
 * Narrows calendar booking searches from CalendarBookingLocalServiceUtil.search by asset
 * categories and tags. Each public search overload fetches bookings from the service and removes
 * duplicates while keeping their order. It then passes the list through private filters, each of
 * which returns a new list, or the input unchanged when its criteria are empty. The filters look
 * up each booking's AssetEntry and test its categories or tags. PortalException from these lookups
 * is wrapped in SystemException, and the static logger is the only state the methods share.
 */
package as.asac.calendar.suite.service.search;

import com.liferay.asset.kernel.exception.NoSuchCategoryException;
import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.model.AssetTag;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetTagLocalServiceUtil;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Filtrador de eventos, permite hacer filtrado por categoria de los eventos.
 */
public class CalendarBookingCustomSearcher {

	/**
	 * Delegates to the full overload with null tag ids, tag id 0 and tag AND set to false, so
	 * neither tag filter runs.
	 */
	public static List<CalendarBooking> search(final long companyId,
			final long [] groupIds, final long [] calendarIds,
			final long [] calendarResourceIds, final long parentCalendarBookingId,
			final String keywords, final long startTime, final long endTime,
			final boolean recurring, final int [] statuses,
			final String [] assetCategoryIds,
			final long assetCategoryId, final boolean assetCategoryAndOperator,
			final String assetNotAnyCategoryIds,
			final OrderByComparator orderByComparator) throws SystemException{
		return search(companyId, groupIds, calendarIds, calendarResourceIds, parentCalendarBookingId, keywords, startTime, endTime, recurring, statuses, assetCategoryIds, assetCategoryId, assetCategoryAndOperator, assetNotAnyCategoryIds, null, 0L,false, orderByComparator);
	}
	/**
	 * Filtra los eventos por categoría o categorías. 
	 * Primero se filtra por categorías enviadas en "assetCategoryIds": si el operador
	 * "assetCategoryAndOperator" se encuentra en "true" se filtrara de acuerdo
	 * a que tenga todas esas categorías, si no por lo menos una. Despues se hace un filtrado 
	 * adicional si el parámetro "assetCategoryId" contiene el id de una categoría.
	 * Tambien se hace el filtrado por las etiquetas "assetTagIds", usando de igual manera 
	 * el operador "assetTagAndOperator", y por el id de la etiqueta "assetTagId".
	 * Por último se excluyen los eventos con alguna de las categorías de "assetNotAnyCategoryIds".
	 */
	public static List<CalendarBooking> search(final long companyId,
			final long [] groupIds, final long [] calendarIds,final long [] calendarResourceIds, final long parentCalendarBookingId,
			final String keywords, final long startTime, final long endTime,
			final boolean recurring, final int [] statuses,
			final String [] assetCategoryIds,
			final long assetCategoryId, final boolean assetCategoryAndOperator,
			final String assetNotAnyCategoryIds,final long [] assetTagIds, final long assetTagId, final boolean assetTagAndOperator,
			final OrderByComparator orderByComparator) throws SystemException{
		// Each filter step below replaces this list, so results always holds the output of the
		// latest filter.
		List<CalendarBooking> results;
		//Llamada original al método search
		List<CalendarBooking> calendarBookings = CalendarBookingLocalServiceUtil.search(companyId, groupIds, calendarIds, calendarResourceIds, parentCalendarBookingId, keywords, startTime, endTime, null, recurring, statuses, QueryUtil.ALL_POS, QueryUtil.ALL_POS, orderByComparator);
		// The title loop below builds its strings only when debug is enabled, so a normal search
		// pays nothing for it.
		if(_log.isDebugEnabled()){
			_log.debug("companyId:"+companyId);	
			_log.debug("groupIds:"+ListUtil.toList(groupIds));
			_log.debug("CalendarIds:"+ListUtil.toList(calendarIds)+" startTime: "+new Date(startTime)+" endTime: "+new Date(endTime));
			_log.debug("keywords:"+keywords);
			_log.debug("recurring:"+recurring);
			_log.debug("statuses:"+ListUtil.toList(statuses));
			_log.debug("search with categories:"+ListUtil.toList(assetCategoryIds));
			_log.debug("categoryId:" + assetCategoryId );
			_log.debug("categoryAndOperator:" + assetCategoryAndOperator );
			_log.debug("orderByComparator:"+orderByComparator);
			
			String calendarBookingsSTR = "";
			for(CalendarBooking calendarBooking : calendarBookings){
				calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
			}
			_log.debug("search calendarBookings:"+calendarBookingsSTR);
		}
		
		try {
			//Eliminar repetidos
			results = new ArrayList<CalendarBooking>(new LinkedHashSet<CalendarBooking>(calendarBookings));
			// The filters run in a fixed order and each narrows the previous output, so their
			// conditions combine as AND; for example, ids {A,B} with OR and then assetCategoryId C
			// keep only bookings that have (A or B) and C.
			if (Validator.isNotNull(assetCategoryIds) && assetCategoryIds.length >=1) {
				results = categoriesFilter(results, assetCategoryIds, assetCategoryAndOperator);
				if(_log.isDebugEnabled())
					_log.debug("assetCategoryIds: "+results);
			}
			
			// categoryFilter looks the category up with getAssetCategory, so an unknown id raises
			// a PortalException that fails the whole search through the handler below.
			if(assetCategoryId != 0){
				results = categoryFilter(results, assetCategoryId);
				if(_log.isDebugEnabled())
					_log.debug("assetCategoryId: "+results);
			}
			
			// isNotNull rejects null and isEmpty rejects a zero-length array, so tagsFilter only
			// runs with at least one id.
			if (Validator.isNotNull(assetTagIds) && !ArrayUtil.isEmpty(assetTagIds) && assetTagIds.length >=1) {
				results = tagsFilter(results, assetTagIds, assetTagAndOperator);
				if(_log.isDebugEnabled())
					_log.debug("assetTagIds "+assetTagIds.length+" : "+results);
			}
			
			// Validator.isNotNull on a long is false for 0, so 0 means no single-tag filter.
			if(Validator.isNotNull(assetTagId)){
				results = tagFilter(results, assetTagId);		
				if(_log.isDebugEnabled())
					_log.debug("assetTagId: "+results);
			}
			
			// StringUtil.split breaks on commas, so "12,34" becomes {"12","34"}; exclusion runs
			// last, after every inclusion filter.
			if(Validator.isNotNull(assetNotAnyCategoryIds)){
				String[] assetNotAnyCategoryIdsArray = StringUtil.split(assetNotAnyCategoryIds);
				if(assetNotAnyCategoryIdsArray.length > 0){
					results = categoriesExcludeFilter(results,assetNotAnyCategoryIdsArray);
					if(_log.isDebugEnabled())
						_log.debug("assetCategoryId: "+results);
				}
			}
				
		} catch (PortalException e) {
			// Wrapping keeps the method's signature to SystemException only.
			throw new SystemException(e);
		}
		// Collections.sort is stable and sorts results in place; with a null comparator the list
		// keeps the order the service returned, which the filters preserve.
		if(Validator.isNotNull(orderByComparator))
			Collections.sort(results,orderByComparator);
		if(_log.isDebugEnabled()){
			String calendarBookingsSTR = "";
			for(CalendarBooking calendarBooking : results){
				calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
			}
			_log.debug("results calendarBookings:"+calendarBookingsSTR);
		}
		return results;
	}
	/**
	 * Metodo search que contiene un parámetro adicional "assetNotAnyCategoryIds" para excluir eventos por categoría.
	 */
	public static List<CalendarBooking> search(final long companyId,
			final long [] groupIds, final long [] calendarIds, final long [] calendarResourceIds, 
			final long parentCalendarBookingId, final String keywords, final long startTime, final long endTime,
			final boolean recurring, final String assetNotAnyCategoryIds, final int [] statuses, final int start, final int end,
			final OrderByComparator orderByComparator) throws SystemException{
		//Llamada original al método search
		List<CalendarBooking> calendarBookings = CalendarBookingLocalServiceUtil.search(companyId, groupIds, 
				calendarIds, calendarResourceIds, parentCalendarBookingId, keywords, startTime, endTime, null, recurring, statuses, start, end, orderByComparator);
		//Eliminar repetidos
		calendarBookings = new ArrayList<CalendarBooking>(new LinkedHashSet<CalendarBooking>(calendarBookings));
		
		// In this overload start and end go to the service, so paging happens before duplicates
		// are removed and before exclusion; for example, start 0 and end 20 with 3 bookings
		// excluded returns 17 bookings.
		try {		
			if(Validator.isNotNull(assetNotAnyCategoryIds)){
				String[] assetNotAnyCategoryIdsArray = StringUtil.split(assetNotAnyCategoryIds);
				if(assetNotAnyCategoryIdsArray.length > 0){
					calendarBookings = categoriesExcludeFilter(calendarBookings,assetNotAnyCategoryIdsArray);
					if(_log.isDebugEnabled())
						_log.debug("assetCategoryId: "+calendarBookings);
				}
			}
		} catch (PortalException e) {
			throw new SystemException(e);
		}
		// This debug output comes after exclusion, so it lists the filtered bookings rather than
		// the raw service result.
		if(_log.isDebugEnabled()){
			_log.debug("companyId:"+companyId);	
			_log.debug("groupIds:"+ListUtil.toList(groupIds));
			_log.debug("CalendarIds:"+ListUtil.toList(calendarIds)+" startTime: "+new Date(startTime)+" endTime: "+new Date(endTime));
			_log.debug("keywords:"+keywords);
			_log.debug("recurring:"+recurring);
			_log.debug("statuses:"+ListUtil.toList(statuses));
			_log.debug("orderByComparator:"+orderByComparator);
			
			String calendarBookingsSTR = "";
			for(CalendarBooking calendarBooking : calendarBookings){
				calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
			}
			_log.debug("search calendarBookings:"+calendarBookingsSTR);
		}
		
		return calendarBookings;
	}
	
	/**
	 * The category id is required here: unlike categoryFilter there is no shortcut for 0, every
	 * booking is checked against the category, and paging by start and end happens in the service
	 * before filtering.
	 */
	public static List<CalendarBooking> search(final long companyId,
			final long [] groupIds, final long [] calendarIds, final long categoryId, final long [] calendarResourceIds, 
			final long parentCalendarBookingId, final String keywords, final long startTime, final long endTime,
			final boolean recurring, final String assetNotAnyCategoryIds, 
			final int [] statuses, final int start, final int end,
			final OrderByComparator orderByComparator) throws SystemException{
		//Llamada original al método search
		List<CalendarBooking> calendarBookings = CalendarBookingLocalServiceUtil.search(companyId, groupIds, 
				calendarIds, calendarResourceIds, parentCalendarBookingId, keywords, startTime, endTime, null, recurring, statuses, start, end, orderByComparator);
		
		// Logged before duplicates are removed, so repeated bookings can appear in this output.
		if(_log.isDebugEnabled()){
			_log.debug("companyId:"+companyId);	
			_log.debug("groupIds:"+ListUtil.toList(groupIds));
			_log.debug("CalendarIds:"+ListUtil.toList(calendarIds)+" startTime: "+new Date(startTime)+" endTime: "+new Date(endTime));
			_log.debug("keywords:"+keywords);
			_log.debug("recurring:"+recurring);
			_log.debug("statuses:"+ListUtil.toList(statuses));
			_log.debug("categoryId:" + categoryId );
			_log.debug("orderByComparator:"+orderByComparator);
			
			String calendarBookingsSTR = "";
			for(CalendarBooking calendarBooking : calendarBookings){
				calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
			}
			_log.debug("search calendarBookings:"+calendarBookingsSTR);
		}
		//Eliminar repetidos
		calendarBookings = new ArrayList<CalendarBooking>(new LinkedHashSet<CalendarBooking>(calendarBookings));
		// An unknown categoryId yields an empty list; any other PortalException is thrown.
		List<CalendarBooking> calendarBookingsFiltrado = new ArrayList<CalendarBooking>();
		try {
			// The category is fetched once and then matched with contains against each entry's
			// categories, which depends on AssetCategory equality.
			AssetCategory filtCat = AssetCategoryLocalServiceUtil.getAssetCategory(categoryId);
			AssetEntry assetEntry = null;
			List<AssetCategory> categories = Collections.emptyList();
			for(CalendarBooking cb : calendarBookings){
				// The asset entry is found by group id and uuid; if a booking has no entry,
				// getEntry throws, and that PortalException reaches the SystemException handler.
				assetEntry = AssetEntryLocalServiceUtil.getEntry(cb.getGroupId(), cb.getUuid());
				categories = AssetCategoryLocalServiceUtil.getEntryCategories(assetEntry.getEntryId());
				if(categories.contains(filtCat)){
					calendarBookingsFiltrado.add(cb);
				}
			}
			// Exclusion runs only on bookings that already matched the category.
			if(Validator.isNotNull(assetNotAnyCategoryIds)){
				String[] assetNotAnyCategoryIdsArray = StringUtil.split(assetNotAnyCategoryIds);
				if(assetNotAnyCategoryIdsArray.length > 0){
					calendarBookingsFiltrado = categoriesExcludeFilter(calendarBookingsFiltrado,assetNotAnyCategoryIdsArray);
					if(_log.isDebugEnabled())
						_log.debug("assetCategoryId: "+calendarBookingsFiltrado);
				}
			}
		}catch (NoSuchCategoryException e) {
			// The exception is logged and not rethrown, so the caller receives the list as built
			// so far.
			_log.error(e);
		}catch (PortalException e) {
			throw new SystemException(e);
		}
		
		return calendarBookingsFiltrado;
	}
	/**
	 * Filtrar por categoria(as) a excluir.
	 * @param calendarBookings la lista a filtrar.
	 * @param assetNotAnyCategoryIds lista de categorías a excluir.
	 * @return lista de eventos que no tengan esas categorías.
	 * @throws PortalException
	 */
	private static List<CalendarBooking> categoriesExcludeFilter(final List<CalendarBooking> calendarBookings,final String [] assetNotAnyCategoryIds)
			throws PortalException {
		// With a null or empty array the input list itself is returned, not a copy.
		if (Validator.isNotNull(assetNotAnyCategoryIds) && assetNotAnyCategoryIds.length > 0) {
			final List<CalendarBooking> results = new ArrayList<CalendarBooking>();
			for (final CalendarBooking calendarbooking : calendarBookings) {
				// Here the entry is looked up by class name and booking id, while categoryFilter
				// and tagFilter use group id and uuid; both identify the booking's asset entry.
				AssetEntry asset = AssetEntryLocalServiceUtil.getEntry(CalendarBooking.class.getName(), calendarbooking.getCalendarBookingId());	
				 final List<AssetCategory> entryCategories = AssetCategoryLocalServiceUtil.getEntryCategories(asset.getEntryId());
				if(_log.isDebugEnabled()){
					String assetCategoriesSTR = "";
					for(AssetCategory assetCategory : entryCategories){
						assetCategoriesSTR += assetCategory.getCategoryId()+", ";
					}
					_log.debug("categorias de "+calendarbooking.getCalendarBookingId()+": "+assetCategoriesSTR);
				}
				boolean addEvent = true;
				// Each id is parsed with Long.valueOf, so a non-numeric piece throws
				// NumberFormatException, which the PortalException handlers do not catch.
				for (final String assetCategoryId : assetNotAnyCategoryIds) {					
					// fetchAssetCategory returns null for an unknown id, so that id excludes
					// nothing; the lookup repeats for every booking, which costs bookings × ids
					// queries.
					final AssetCategory assetCategory = AssetCategoryLocalServiceUtil.fetchAssetCategory(Long.valueOf(assetCategoryId));
					if(entryCategories.contains(assetCategory)){		
						_log.debug("El evento " + calendarbooking.getTitle(LocaleUtil.getDefault()) + " tiene la categoria");
						// One matching excluded category is enough to drop the booking, so the
						// loop stops at the first hit.
						addEvent = false;
						break;
					}
				}
				if(addEvent){
					results.add(calendarbooking);
					_log.debug("El evento " + calendarbooking.getTitle(LocaleUtil.getDefault()) + " ha sido agregado");
				}else{
					_log.debug("El evento " + calendarbooking.getTitle(LocaleUtil.getDefault()) + " no ha sido agregado");
				}	
			}
			return results;
		}else{
			return calendarBookings;
		}
	}
		
	/**
	 * Filtrar por categoria(as).
	 * @param calendarBookings la lista a filtrar.
	 * @param assetCategoryIds lista de categorías.
	 * @param assetCategoryAndOperator si se exigen todas las categorías.
	 * @return lista de eventos que tengan las categorías.
	 * @throws PortalException
	 */
	private static List<CalendarBooking> categoriesFilter(final List<CalendarBooking> calendarBookings,final String [] assetCategoryIds,final boolean assetCategoryAndOperator)
		throws PortalException {
		// Same guard as in the exclusion filter: with no ids, the input list is returned
		// unchanged.
		if (Validator.isNotNull(assetCategoryIds) && assetCategoryIds.length > 0) {
			final List<CalendarBooking> results = new ArrayList<CalendarBooking>();
			for (final CalendarBooking calendarbooking : calendarBookings) {
				AssetEntry asset = AssetEntryLocalServiceUtil.getEntry(CalendarBooking.class.getName(), calendarbooking.getCalendarBookingId());	
				 final List<AssetCategory> entryCategories = AssetCategoryLocalServiceUtil.getEntryCategories(asset.getEntryId());
				if(_log.isDebugEnabled()){
					String assetCategoriesSTR = "";
					for(AssetCategory assetCategory : entryCategories){
						assetCategoriesSTR += assetCategory.getCategoryId()+", ";
					}
					_log.debug("categorias de "+calendarbooking.getCalendarBookingId()+": "+assetCategoriesSTR);
				}
				// AND mode keeps a booking only if it has every category; with ids {5,7}, a
				// booking in {5} is dropped and one in {5,7,9} is kept. An unknown id fetches
				// null, so in AND mode no booking passes, while in OR mode that id is simply
				// ignored.
				if(assetCategoryAndOperator){
					boolean hasCategories = true;
					for (final String assetCategoryId : assetCategoryIds) {
						final AssetCategory assetCategory = AssetCategoryLocalServiceUtil.fetchAssetCategory(Long.valueOf(assetCategoryId));
						if(!entryCategories.contains(assetCategory)){
							hasCategories = false;
							break;
						}
					}
					if(hasCategories){	
						_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene todas las categorias");
						results.add(calendarbooking);
					}
				}else{
					// OR mode adds a booking at its first matching category and breaks, so each
					// booking is added at most once.
					for (final String assetCategoryId : assetCategoryIds) {					
						final AssetCategory assetCategory = AssetCategoryLocalServiceUtil.fetchAssetCategory(Long.valueOf(assetCategoryId));
						if(entryCategories.contains(assetCategory)){		
							_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene la categoria");
							results.add(calendarbooking);
							break;
						}
					}
				}				
			}
			return results;
		}else{
			return calendarBookings;
		}		
	}
	
	/**
	 * Filtrar por categoria
	 * @param calendarBookings la lista a filtrar.
	 * @param assetCategoryId id de categoría para filtrar 
	 * @return lista de eventos que tengan la categoría.
	 * @throws PortalException
	 */
	private static List<CalendarBooking> categoryFilter(final List<CalendarBooking> calendarBookings,final long assetCategoryId)
		throws PortalException{
			// The caller already skips 0; this check also makes a direct call with 0 return the
			// input list itself.
			if(assetCategoryId != 0){
				List<CalendarBooking> calendarBookingsFiltrado = new ArrayList<CalendarBooking>();
	
				// getAssetCategory, unlike the fetchAssetCategory used in the other filters,
				// throws for an unknown id instead of returning null.
				AssetCategory filtCat = AssetCategoryLocalServiceUtil.getAssetCategory(assetCategoryId);
				AssetEntry assetEntry = null;
				List<AssetCategory> categories = Collections.emptyList();
				for(CalendarBooking calendarBooking : calendarBookings){
					// The category list is queried separately for each booking, so a long list
					// means one entry query and one category query per booking.
					assetEntry = AssetEntryLocalServiceUtil.getEntry(calendarBooking.getGroupId(), calendarBooking.getUuid());
					categories = AssetCategoryLocalServiceUtil.getEntryCategories(assetEntry.getEntryId());
					if(categories.contains(filtCat)){
						_log.debug("El evento"+calendarBooking.getTitle(LocaleUtil.getDefault())+" tiene la categoria de filtro");
						calendarBookingsFiltrado.add(calendarBooking);
					}
				}		
				return calendarBookingsFiltrado;
			}else{
				return calendarBookings;
			}		
		}
	
	/**
	 * Filtrar por etiqueta
	 * @param calendarBookings la lista a filtrar.
	 * @param assetTagId id de la etiqueta para filtrar 
	 * @return lista de eventos que tengan la etiqueta.
	 * @throws PortalException
	 */
	private static List<CalendarBooking> tagFilter(final List<CalendarBooking> calendarBookings,final long assetTagId)
			throws PortalException{
				// No tag lookup is made, so an unknown tag id just matches no entry and yields an
				// empty list.
				if(assetTagId != 0){
					List<CalendarBooking> calendarBookingFiltered = new ArrayList<CalendarBooking>();
					for(CalendarBooking calendarBooking : calendarBookings){
						final AssetEntry assetEntry = AssetEntryLocalServiceUtil.getEntry(calendarBooking.getGroupId(), calendarBooking.getUuid());
						// hasAssetEntryAssetTag checks the link between the entry and the tag
						// directly, without loading the entry's tags.
						if(AssetTagLocalServiceUtil.hasAssetEntryAssetTag(assetEntry.getEntryId(), assetTagId)){
							_log.debug("El evento"+calendarBooking.getTitle(LocaleUtil.getDefault())+" tiene la etiqueta de filtro");
							calendarBookingFiltered.add(calendarBooking);
						}
					}		
					return calendarBookingFiltered;
				}else{
					return calendarBookings;
				}		
			}
	/**
	 * Filtrar por etiqueta(as)
	 * @param calendarBookings la lista a filtrar.
	 * @param assetTagIds lista de de etiquetas para filtrar 
	 * @param assetTagAndOperator si se exigen todas las etiquetas.
	 * @return lista de eventos que tengan las etiquetas.
	 * @throws PortalException
	 */		
	private static List<CalendarBooking> tagsFilter(final List<CalendarBooking> calendarBookings,final long [] assetTagIds,final boolean assetTagAndOperator)
			throws PortalException{
				// An empty or null array returns the input list unchanged.
				if (Validator.isNotNull(assetTagIds) && assetTagIds.length >= 1) {
					final List<CalendarBooking> results = new ArrayList<CalendarBooking>();
					for (final CalendarBooking calendarbooking : calendarBookings) {
						AssetEntry asset = AssetEntryLocalServiceUtil.getEntry(CalendarBooking.class.getName(), calendarbooking.getCalendarBookingId());	
						// The debug listing runs its own tag query per booking, on top of the
						// membership checks below.
						if(_log.isDebugEnabled()){
							String assetTagsSTR = "";
							for(AssetTag assetTag : AssetTagLocalServiceUtil.getAssetEntryAssetTags(asset.getEntryId())){
								assetTagsSTR += assetTag.getTagId()+", ";
							}
							_log.debug("tags de "+calendarbooking.getCalendarBookingId()+": "+assetTagsSTR);
						}
						
						if(assetTagAndOperator){
							boolean hasTags = true;
							// Zero ids are skipped in both modes, so an array of only zeros keeps
							// every booking in AND mode and none in OR mode.
							for (long tagId : assetTagIds) {
								if(Validator.isNotNull(tagId)){
									if(!AssetTagLocalServiceUtil.hasAssetEntryAssetTag(asset.getEntryId(), tagId)){
										hasTags = false;
										break;
									}
								}
							}
							if(hasTags){	
								_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene todas las etiquetas");
								results.add(calendarbooking);
							}
						}else{
							// The first matching tag adds the booking and breaks, so it is never
							// added twice.
							for (long tagId : assetTagIds) {
								_log.debug("tagId: "+tagId);
								if(Validator.isNotNull(tagId)){								
									if(AssetTagLocalServiceUtil.hasAssetEntryAssetTag(asset.getEntryId(), tagId)){		
										_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene alguna etiqueta");
										results.add(calendarbooking);
										break;
									}
								}
							}
						}				
					}
					return results;
				}else{
					return calendarBookings;
				}		
			}
	/**
	 * The single logger shared by all the static methods; most of the debug calls are guarded by
	 * isDebugEnabled so their strings are only built when debug is on.
	 */
	private static final Log _log = LogFactoryUtil.getLog(CalendarBookingCustomSearcher.class);
}
