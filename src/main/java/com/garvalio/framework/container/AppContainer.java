package com.garvalio.framework.container;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Static access to the framework's Spring context. As a BeanFactoryPostProcessor it is built, and
 * handed the context, before any other bean, so controllers' field initialisers can ask it for
 * services. Code that runs with no context yet (a test's constructor) makes it load
 * system-mvc.xml. The first context it is handed stays.
 */
public class AppContainer implements BeanFactoryPostProcessor, ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		synchronized (AppContainer.class) {
			if (context == null) {
				context = applicationContext;
			}
		}
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}

	private static synchronized ApplicationContext getContext() {
		if (context == null) {
			// refreshing it hands this class the context through setApplicationContext
			new ClassPathXmlApplicationContext("system-mvc.xml");
		}
		return context;
	}

	/**
	 * The bean of that type, or null where the context has none.
	 */
	public static <T> T getBean(Class<T> clazz) {
		try {
			return getContext().getBean(clazz);
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		}
	}

	/**
	 * The bean of that type in the MVC context (the one that maps the controllers and the
	 * WebSocket handler), or null where it has none.
	 */
	public static <T> T getBeanFromMVContainer(Class<T> clazz) {
		return getBean(clazz);
	}
}
