/*
 * Reads per-entity metadata by reflection and keeps it in a process-wide Ehcache keyed by fully
 * qualified class name. getDomainInfo(Class) checks the cache first. On a miss, readDomainInfo
 * instantiates the class, turns each simple-typed field into a DProperty and each field with a JPA
 * relation annotation into a DRelation, and names the entity through getEntityName. The result is
 * then stored with addDomainInfo. The static initializer runs before any lookup and replaces any
 * cache named voCache already registered with the shared CacheManager.
 */
package com.garvalio.framework.persistent;

import com.garvalio.framework.annotation.PropertyDesc;
import com.garvalio.framework.persistent.entity.DProperty;
import com.garvalio.framework.persistent.entity.DRelation;
import com.garvalio.framework.persistent.entity.DomainInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

import org.apache.commons.lang3.StringUtils;

public class VOCache {

	static CacheManager cacheManager = CacheManager.getInstance();

	static Ehcache voCache;

	static {
		// Dropping an existing voCache first keeps addCache from failing on a duplicate cache
		// name.
		cacheManager.removeCache("voCache");
		CacheConfiguration voConfig = new CacheConfiguration();
		voConfig.setName("voCache");
		// At most 50000 entries stay on the heap. Beyond that Ehcache evicts entries, and a later
		// getDomainInfo(Class) reads the class again.
		voConfig.setMaxEntriesLocalHeap(50000L);
		voConfig.setEternal(false);

		voCache = new Cache(voConfig);
		cacheManager.addCache(voCache);
	}

	public static void addDomainInfo(String key, DomainInfo value) {
		voCache.put(new Element(key, value));
	}
	
	public static DomainInfo[] getAllDoaminInfo() {
		// The cast holds because getAll builds its array as DomainInfo[] even though it is
		// declared to return Object[].
		return (DomainInfo[])getAll(voCache);
	}

	public static DomainInfo getDomainInfo(String key) {
		// A miss returns null and reads nothing; only getDomainInfo(Class) fills the cache.
		if (voCache.get(key) != null) {
			return (DomainInfo) voCache.get(key).getObjectValue();
		} else {
			return null;
		}

	}

	public static Object[] getAll(Ehcache cache) {
		List<String> keyList = cache.getKeys();
		// Every value is cast to DomainInfo, so this works only on a cache whose values are all
		// DomainInfo, like voCache.
		DomainInfo[] eis = new DomainInfo[keyList.size()];
		for (int i = 0; i < eis.length; i++) {
			eis[i] = (DomainInfo) cache.get(keyList.get(i)).getObjectValue();
		}
		return eis;
	}

	public static DomainInfo getDomainInfo(Class clazz) throws InstantiationException, IllegalAccessException {
		DomainInfo domainInfo = getDomainInfo(clazz.getName());
		if (domainInfo != null) {
			return domainInfo;
		}
		// Keys are class names, so same-named classes from different class loaders share one
		// entry.
		DomainInfo di = readDomainInfo(clazz);
		addDomainInfo(clazz.getName(), di);
		return di;
	}

	/**
	 * 读取Entity的备注和定义信息
	 */
	private static DomainInfo readDomainInfo(Class<?> clazz) throws InstantiationException, IllegalAccessException {
		Field[] fields = clazz.getDeclaredFields();
		// Needs an accessible no-arg constructor, or InstantiationException or
		// IllegalAccessException propagates. The instance supplies the field initializer values
		// used as defaults.
		Object obj = clazz.newInstance();
		Map<String, DProperty> propertyMap = new HashMap<String, DProperty>();
		Map<String, DRelation> relationMap = new HashMap<String, DRelation>();
		for (int j = 0; j < fields.length; j++) {
			Annotation[] annos = fields[j].getAnnotations();
			String fieldName = fields[j].getName();
			// Only these six types become properties. Every other field, including primitives,
			// collections and entity references, goes to the relation branch and is kept only if
			// it carries one of the four relation annotations.
			if (fields[j].getType().equals(String.class) || fields[j].getType().equals(Boolean.class) || fields[j].getType().equals(Long.class)
					|| fields[j].getType().equals(Integer.class) || fields[j].getType().equals(Double.class) || fields[j].getType().equals(Timestamp.class)) {
				DProperty property = null;
				boolean pk = false;
				String type = fields[j].getType().getSimpleName();
				// These values stay only when the field has no @Column. With a bare @Column, JPA's
				// own defaults apply instead, so length becomes 255 rather than 32.
				int length = 32;
				int precision = 0;
				// For a String field this is the initializer value, and an uninitialized one gives
				// the text "null". Boolean, Long, Integer, Double and Timestamp fields match no
				// branch of getDefaultValue and get "".
				String defaultValue = VOCache.getDefaultValue(fields[j], obj);
				boolean nullable = true;
				String geometryType = "";
				String desc = "";
				boolean isFile = false;
				String dict = "";
				String dateFormat = "";
				for (int k = 0; k < annos.length; k++) {
					if (annos[k].annotationType().equals(Id.class)) {
						pk = true;
					}
					if (annos[k].annotationType().equals(Column.class)) {
						Column column = (Column) annos[k];
						length = column.length();
						precision = column.precision();
						nullable = column.nullable();
					}
					if (annos[k].annotationType().equals(PropertyDesc.class)) {
						PropertyDesc pDesc = (PropertyDesc) annos[k];
						geometryType = pDesc.type();
						desc = pDesc.desc();
						isFile = pDesc.isFile();
						dict = pDesc.dict();
						dateFormat = pDesc.dateFormat();
					}
				}
				property = new DProperty(fieldName, "", pk, type, length, precision, defaultValue, nullable, geometryType, desc, isFile, dict, dateFormat);
				propertyMap.put(fieldName, property);
			} else {
				DRelation relation = null;
				for (int l = 0; l < annos.length; l++) {
					// Values are reset for each annotation, so no annotation inherits values read
					// from an earlier one.
					String relationType = null;
					String cascade = "ALL";
					String fetch = "LAZY";
					String mappedBy = "";
					String targetClass = "";
					String targetProperty = "id";
					if (annos[l].annotationType().equals(OneToOne.class)) {
						OneToOne oto = (OneToOne) annos[l];
						relationType = oto.annotationType().getSimpleName();
						// An empty cascade array joins to "", which replaces the "ALL" default.
						// Two entries give text such as "PERSIST,MERGE".
						cascade = StringUtils.join(oto.cascade(), ",");
						fetch = oto.fetch().toString();
						mappedBy = oto.mappedBy();
						// JPA's targetEntity defaults to void.class, so an unset target is
						// recorded as "void".
						targetClass = oto.targetEntity().getName();
					}

					if (annos[l].annotationType().equals(ManyToMany.class)) {
						ManyToMany mtm = (ManyToMany) annos[l];
						relationType = mtm.annotationType().getSimpleName();
						cascade = StringUtils.join(mtm.cascade(), ",");
						fetch = mtm.fetch().toString();
						mappedBy = mtm.mappedBy();
						targetClass = mtm.targetEntity().getName();
					}

					if (annos[l].annotationType().equals(OneToMany.class)) {
						OneToMany otm = (OneToMany) annos[l];
						relationType = otm.annotationType().getSimpleName();
						cascade = StringUtils.join(otm.cascade(), ",");
						fetch = otm.fetch().toString();
						mappedBy = otm.mappedBy();
						targetClass = otm.targetEntity().getName();
					}

					// ManyToOne has no mappedBy, so that value stays "".
					if (annos[l].annotationType().equals(ManyToOne.class)) {
						ManyToOne mto = (ManyToOne) annos[l];
						relationType = mto.annotationType().getSimpleName();
						cascade = StringUtils.join(mto.cascade(), ",");
						fetch = mto.fetch().toString();
						targetClass = mto.targetEntity().getName();
					}
					// other annotations of the field (such as @JoinColumn) leave its relation as it is
					if (relationType == null) {
						continue;
					}
					// For a collection field this is the collection type, such as java.util.Set,
					// not the element type. type records the owning class.
					Class<?> relationClass = fields[j].getType();
					String type = clazz.getName();
					relation = new DRelation(fieldName, type, relationType, cascade, fetch, mappedBy, targetClass, targetProperty, relationClass);
					relationMap.put(fieldName, relation);

				}

			}
		}
		return new DomainInfo(clazz, VOCache.getEntityName(clazz), propertyMap, relationMap);
	}

	private static String getEntityName(Class<?> clazz) {
		String entityName = null;
		Annotation[] annos = clazz.getAnnotations();
		for (int i = 0; i < annos.length; i++) {
			if (annos[i].annotationType().equals(Entity.class)) {
				entityName = ((Entity) annos[i]).name();
				break;
			}
		}
		// @Entity's name defaults to "", so @Entity class Foo gives "Foo" and @Entity(name = "X")
		// gives "X". A class without @Entity also falls back to its simple name.
		if (StringUtils.isEmpty(entityName)) {
			entityName = clazz.getSimpleName();
		}
		return entityName;
	}

	private static String getDefaultValue(Field field, Object obj) throws IllegalArgumentException, IllegalAccessException {
		// setAccessible lets private fields be read. Only primitive and String fields yield a
		// value; any other type returns "".
		field.setAccessible(true);
		if (boolean.class.equals(field.getType())) {
			return String.valueOf(field.getBoolean(obj));
		}
		if (float.class.equals(field.getType())) {
			return String.valueOf(field.getFloat(obj));
		}
		if (double.class.equals(field.getType())) {
			return String.valueOf(field.getDouble(obj));
		}
		if (byte.class.equals(field.getType())) {
			return String.valueOf(field.getByte(obj));
		}
		if (char.class.equals(field.getType())) {
			return String.valueOf(field.getChar(obj));
		}

		if (int.class.equals(field.getType())) {
			return String.valueOf(field.getInt(obj));
		}
		if (short.class.equals(field.getType())) {
			return String.valueOf(field.getShort(obj));
		}
		if (long.class.equals(field.getType())) {
			return String.valueOf(field.getLong(obj));
		}
		if (String.class.equals(field.getType())) {
			return String.valueOf(field.get(obj));
		}
		return "";
	}
}
