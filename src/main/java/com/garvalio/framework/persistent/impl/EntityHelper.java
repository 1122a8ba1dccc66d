/*
 * Builds MyBatis SQL text for inserting or updating one entity by reflection, taking the table
 * from @Table and columns from @Column fields of the class and its direct superclass. Values are
 * read through get-prefixed getters; only non-null values become #{column} placeholders and go
 * into valueMap, the map to bind when the statement runs. The builders append to instance buffers,
 * so one instance serves one statement for one entity.
 */
package com.garvalio.framework.persistent.impl;

import com.garvalio.framework.todo.domain.TodoTask;
import com.garvalio.framework.util.PlatformTools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Table;

import org.apache.ibatis.jdbc.SqlBuilder;

public class EntityHelper extends SqlBuilder {

	Object entity;

	String id = null;

	/**
	 * Filled by getFields with the column name and Java type of each non-null column.
	 */
	List<FieldInfo> fieldList = new ArrayList<FieldInfo>();
	
	StringBuilder setClause = new StringBuilder();
	StringBuilder fields = new StringBuilder();
	StringBuilder values = new StringBuilder();
	StringBuilder whereClause = new StringBuilder();
	/**
	 * Keyed by column name plus "id"; holds the values the placeholders refer to.
	 */
	Map<String,Object> valueMap = new HashMap<String,Object>();
	
	Field[] allFields = null;
	
	public EntityHelper(Object entity) {
		this.entity = entity;
	}
	
	/**
	 * getFields must run first to fill fieldList; each column is its own placeholder name, e.g. a
	 * Long column amount becomes #{amount, javaType=long,jdbcType=VARCHAR}.
	 */
	public String getInsert() {
		getFields();
		BEGIN();
		INSERT_INTO(getTableName());

		for (FieldInfo field : fieldList) {
			VALUES(field.getName(), "#{" + field.getName() + getTypeInfo(field.getType()) + "}");
		}
		
		return SQL();
	}
	
	/**
	 * getFields also runs here, so a null id gets a generated value in valueMap; the where clause
	 * comes from getSetClause when the entity has an id field.
	 */
	public String getUpdate() {
		this.getFields();
				
		BEGIN();
		UPDATE(getTableName());
		SET(getSetClause());
		WHERE(getWhereClause());
		return SQL();
	}
	
	private String getTypeInfo(Class type) {
		String s = "";
		// True for fields typed Long or any supertype such as Number or Object, but not primitive
		// long.
		if (type.isAssignableFrom(Long.class)) {
			s = ", javaType=long,jdbcType=VARCHAR";
		}
		return s;
	}

	public String getTableName() {
		
		String tableName = null;
		Table tableAnno = entity.getClass().getAnnotation(Table.class);
		// Returns null when the entity class has no @Table.
		if (tableAnno == null) {
			return null;
		}
		tableName = tableAnno.name();
		
		return tableName;
	}
	
	public String getFields() {
		
		if(fields.length() == 0) {
			
			this.getAllFields();
			for (Field field : allFields) {
				Column column = field.getAnnotation(Column.class);
				if(column != null) {
					
					if ( "serialVersionUID".equals(field.getName()))
						continue;

					Object value = getValue(field.getName());
					if("id".equals(field.getName())) {
						// The generated id lands only in id and valueMap; the entity itself keeps
						// its null id.
						if(value == null) {
							value = PlatformTools.getID();
						}
						id = String.valueOf(value);
					}
					if(value != null) {
						fieldList.add(new FieldInfo(column.name(),field.getType()));
						fields.append(column.name()).append(",");
						values.append("#{").append(column.name()).append("}").append(",");
						valueMap.put(column.name(),value);
					}
				}
			}	
		}
		// Strips the trailing comma; at least one column must be non-null, or substring throws on
		// the empty buffer.
		return fields.substring(0,fields.length()-1);
	}
	
	public String getValues() {
		return values.substring(0,values.length()-1);
	}
	public String getId() {
		if(id != null) {
			return id;
		}
		// Before getFields runs, falls back to calling the entity's getId.
		return (String)getValue("id");
	}
	
	public Map<String,Object> getValueMap() {
		return this.valueMap;
	}
	
	private Object getValue(String name) {
		String methodName = getMethodName(name);
		Object result = null;
		try {
			Method m = getDeclaredMethod(methodName);
			if(m != null) {
				result = m.invoke(entity);
			}
				
			
		} catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public Method getDeclaredMethod(String methodName, Class<?>... parameterTypes) {  
        // Walks from the entity class up to Object, matching methods of any visibility; returns
        // null when no class declares it.
        for (Class<?> clazz = entity.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {  
            try {    
                return clazz.getDeclaredMethod(methodName, parameterTypes);    
            }catch (Exception e) {      
                // not declared here, try the superclass
            }  
        }  
        return null;  
    }  
	
	private static String getMethodName(String name) {
		String first = name.substring(0, 1);
		// E.g. "status" becomes "getStatus"; is-prefixed boolean getters are not found, so such
		// values read as null.
		return "get" + first.toUpperCase()
				+ name.substring(1);
	}
	
	private void getAllFields() {
		
		if(this.allFields != null) {
			return;
		}
		
		Field[] selfFields = entity.getClass().getDeclaredFields();
		// Only the immediate superclass is read; fields of deeper ancestors are ignored.
		Field[] superFields = entity.getClass().getSuperclass().getDeclaredFields();
		
		Field[] allFields = new Field[selfFields.length + superFields.length ];

		System.arraycopy(selfFields, 0, allFields, 0, selfFields.length);
		System.arraycopy(superFields, 0, allFields, selfFields.length, superFields.length);
		this.allFields = allFields;
	}
	
	/**
	 * Appends on every call, so a second call duplicates clauses; e.g. id, name "a" and a null
	 * memo give SET "name=#{name}" and WHERE "id=#{id}", since null values are left out and id
	 * goes only to the where clause.
	 */
	public String getSetClause() {
		
		this.getAllFields();
				
		for (Field field : allFields) {

			Object value = getValue(field.getName());
			
			// Any field named id, annotated or not, sets the where clause and its value.
			if("id".equals(field.getName())) {
				whereClause.append("id=#{id}");
				valueMap.put("id", value);
			}
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				if ( "serialVersionUID".equals(field.getName()))
						continue;
				if ( "id".equals(field.getName()))
					continue;
				if (value != null) {
					setClause.append(column.name()).append("=").append("#{").append(column.name()).append(getTypeInfo(field.getType())).append("}").append(",");
					valueMap.put(column.name(),value);
				}
			}
		}
		return setClause.substring(0,setClause.length()-1).toString();
	}
	
	public String getWhereClause() {
		// Falls back to matching by id when getSetClause has not built a where clause.
		if(whereClause.length() == 0) {
			whereClause = new StringBuilder("id=#{id}");
			valueMap.put("id", this.getValue("id"));
		}
		return whereClause.toString();
	}
	
	class FieldInfo {
		String name;
		Class type;

		public FieldInfo(String name, Class type) {
			super();
			this.name = name;
			this.type = type;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Class getType() {
			return type;
		}
		public void setType(Class type) {
			this.type = type;
		}
	}

	public static void main(String[] args) {
		TodoTask tt = new TodoTask();
		
		EntityHelper eh = new EntityHelper(tt);
		System.out.println(eh.getWhereClause());
		
	}
	public static void mainx(String[] args) {
	}
}
