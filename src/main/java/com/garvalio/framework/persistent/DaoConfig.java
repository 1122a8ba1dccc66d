/*
 * Spring configuration that puts two persistence stacks on the one injected DynamicDataSource: a
 * Hibernate-backed JPA entity manager factory with a JPA transaction manager, and a MyBatis
 * session factory with its template. It also switches on annotation-driven transactions and
 * AspectJ auto-proxying. MyBatis XML is looked up under a folder chosen by
 * DatasourceHelper.DATABASE_TYPE, and the packages JPA scans come from an optional map bean. Calls
 * between @Bean methods go through the configuration proxy, so they return the container's single
 * instances.
 */
package com.garvalio.framework.persistent;

import com.garvalio.framework.datasource.DatasourceHelper;
import com.garvalio.framework.datasource.DynamicDataSource;
import com.garvalio.framework.persistent.dialect.HibernateJpaVendorExtAdapter;
import com.garvalio.framework.util.IoTools;

import java.io.IOException;
import java.util.HashMap;

import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.io.Resource;
import org.springframework.instrument.classloading.InstrumentationLoadTimeWeaver;
import org.springframework.instrument.classloading.LoadTimeWeaver;
import org.springframework.orm.jpa.JpaDialect;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaDialect;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@EnableAspectJAutoProxy
public class DaoConfig {

	@Autowired
	private DynamicDataSource dataSource;

	// by name: <mvc:annotation-driven/> registers a map bean of its own (mvcCorsConfigurations)
	@Autowired(required = false)
	@Qualifier("map")
	private HashMap<String, String> map;

	/**
	 * Takes the first sqlmap-config.xml found under /config/maps/ followed by the database type,
	 * so a type value T searches /config/maps/T. On IOException the trace is printed and null is
	 * returned, which leaves the MyBatis factory with no config location.
	 */
	private Resource getSqlMapConfigResource() {
		Resource sqlMapConfigResource = null;
		try {
			sqlMapConfigResource = IoTools.scan("/config/maps/" + DatasourceHelper.DATABASE_TYPE, "/sqlmap-config.xml")[0];
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sqlMapConfigResource;
	}

	/**
	 * Collects each file ending in -mapper.xml at any depth under the same per-type folder. An
	 * IOException yields null mapper locations.
	 */
	private Resource[] getMapperResources() {
		Resource[] mapperResources = null;
		try {
			mapperResources = IoTools.scan("/config/maps/" + DatasourceHelper.DATABASE_TYPE, "/**/*-mapper.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapperResources;
	}

	//===========jpa============
	@Bean
	public LoadTimeWeaver loadTimeWeaver() {
		return new InstrumentationLoadTimeWeaver();
	}

	@Bean
	public JpaDialect jpaDialect() {
		return new HibernateJpaDialect();
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
		LocalContainerEntityManagerFactoryBean lef = new LocalContainerEntityManagerFactoryBean();
		lef.setDataSource(dataSource);
		// jpaVendorAdapter(), jpaDialect() and loadTimeWeaver() are proxied bean calls, so the
		// factory receives the instances the container registers.
		lef.setJpaVendorAdapter(jpaVendorAdapter());
		lef.setJpaDialect(jpaDialect());
		lef.setLoadTimeWeaver(loadTimeWeaver());
		// Without the optional map bean, every package under com.garvalio is scanned. When the map is
		// present it must hold a "basePackage" entry. Its value is a comma-separated list, e.g.
		// "a.b,c.d" gives two packages.
		if (map == null) {
			lef.setPackagesToScan(new String[] { "com.garvalio" });
		} else {
			lef.setPackagesToScan(map.get("basePackage").split(","));
		}
		return lef;
	}

	@Bean
	public PlatformTransactionManager transactionManager() {
		JpaTransactionManager txManager = new JpaTransactionManager();
		// The container-initialized factory bean's proxy carries the data source and dialect, so
		// the transaction exposes its JDBC connection and MyBatis writes take part in it.
		txManager.setEntityManagerFactory(entityManagerFactory().getObject());
		return txManager;
	}

	@Bean
	public JpaVendorAdapter jpaVendorAdapter() {
		HibernateJpaVendorExtAdapter hibernateJpaVendorAdapter = new HibernateJpaVendorExtAdapter();
		// Show-SQL, DDL generation and the target database are read from DatasourceHelper's static
		// settings when the bean is created.
		hibernateJpaVendorAdapter.setShowSql(DatasourceHelper.isShowSql());
		hibernateJpaVendorAdapter.setGenerateDdl(DatasourceHelper.isGeneralDDL());
		hibernateJpaVendorAdapter.setDatabase(DatasourceHelper.getDatabase());
		return hibernateJpaVendorAdapter;
	}

	@Bean
	public SqlSessionTemplate getSqlSessionTemplate() throws Exception {
		// getObject() makes the factory bean build its SqlSessionFactory from the data source,
		// config and mapper locations set below, and the template wraps that factory.
		return new SqlSessionTemplate(getSqlSessionFactoryBean().getObject());
	}

	@Bean
	public SqlSessionFactoryBean getSqlSessionFactoryBean() {
		SqlSessionFactoryBean ssfb = new SqlSessionFactoryBean();
		ssfb.setDataSource(dataSource);
		ssfb.setConfigLocation(getSqlMapConfigResource());
		ssfb.setMapperLocations(getMapperResources());
		return ssfb;
	}

}
