package com.garvalio.framework.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class BeanTools {

	/**
	 * Copies every readable property of source into a new instance of clazz.
	 */
	public static <T> T copyBean(Object source, Class<T> clazz) {
		T target = BeanUtils.instantiateClass(clazz);
		BeanUtils.copyProperties(source, target);
		return target;
	}

	/**
	 * Copies each element into a new instance of clazz; a null list gives an empty one.
	 */
	public static <T> List<T> convert(List<?> list, Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		if (list != null) {
			for (Object o : list) {
				result.add(copyBean(o, clazz));
			}
		}
		return result;
	}
}
