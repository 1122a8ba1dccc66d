/*
 * Base class for controller tests that runs Spring MVC in-process: it takes the handler mapping
 * and adapter from the system-mvc.xml context, builds mock requests with JSON bodies, resolves and
 * invokes the handler for a URI, and reads the mock response. The first request helper called runs
 * init, which logs in with credentials from config/test-config.properties. The static initial flag
 * limits that to once per loaded class. The request and response fields are replaced on every
 * call, so a subclass sees only the last exchange.
 */
package com.garvalio.framework.test;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations= { "classpath:system-mvc.xml" })
public class ControllerTest extends TxManager{
	static Logger log = LoggerFactory.getLogger(ControllerTest.class);
	
	// sendRest reads these static copies; only the first injected instance fills them, and later
	// instances keep the first context's beans.
	public static RequestMappingHandlerAdapter handlerAdapter;
	public static RequestMappingHandlerMapping handlerMapping;
	
	RequestMappingHandlerAdapter adapter;
	@Autowired
	public void setAdapter(RequestMappingHandlerAdapter adapter) {
		this.adapter = adapter;
		if (handlerAdapter == null)
			handlerAdapter = adapter;
	}
	RequestMappingHandlerMapping mapping;
	@Autowired
	public void setMapping(RequestMappingHandlerMapping mapping) {
		this.mapping = mapping;
		if (handlerMapping == null)
			handlerMapping = mapping;
	}
	// Shared by all instances: its ObjectMapper writes request bodies and parses responses, and
	// sendRest resets its supported media types on every call.
	static MappingJackson2HttpMessageConverter mappingJacksonHttpMessageConverter = new MappingJackson2HttpMessageConverter();

	
	// Returns null; init calls it and ignores the result.
	protected SecurityManager createTestSecurityManager() { return null; }
	
	MockHttpServletRequest request;
	MockHttpServletResponse response;
	Properties props = null;
	// Static, so one login serves every test instance that follows.
	protected static boolean initial = false;
	
	/**
	 * 初始化
	 */
	protected void init() {
		Resource config = new ClassPathResource("config/test-config.properties");
		String uri = null;
		// Set before anything that can throw, so init runs at most once even if loading or login
		// fails.
		initial = true;
		try {
			props = PropertiesLoaderUtils.loadProperties(config);
			uri = "/fresource/api/login";
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		createTestSecurityManager();
		request = new MockHttpServletRequest();
		response = new MockHttpServletResponse();
		
		request.setMethod(HttpMethod.POST.name());
		// Credentials go as form parameters; sendRest gets null content, so the login request has
		// no body.
		request.addParameter("loginName", props.getProperty("test.userName"));
		request.addParameter("passWord", props.getProperty("test.password"));
		
		sendRest(uri, null, request, response);
	}
	
	public <T> T postForObject(String uri, Object content, Class<T> clazz){
		if (!initial)
			init();
		try {
			request = new MockHttpServletRequest();
			response = new MockHttpServletResponse();
			
			request.setMethod(HttpMethod.POST.name());
			sendRest(uri, content, request, response);
			// A handler that set no content type yields null instead of a parse attempt.
			if (response.getContentType() == null)
				return null;
			// Matches on simple name, so String targets get the raw body text and everything else
			// is parsed as JSON.
			if ("String".equals(clazz.getSimpleName())) {
				@SuppressWarnings("unchecked")
				T t =(T) response.getContentAsString();
				return t;
			} else {
				// Unknown properties are ignored, so a target class may declare fewer fields than
				// the response carries; this setting stays on the shared mapper.
				mappingJacksonHttpMessageConverter.getObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				return mappingJacksonHttpMessageConverter.getObjectMapper().readValue(response.getContentAsByteArray(), clazz);
			}
		} catch (Exception e) {
			log.error("请求REST错误", e);
			throw new RuntimeException("请求REST错误", e);
		} 
	}
	public <T> T getForObject(String uri, Object content, Class<T> clazz){
		if (!initial)
			init();
		// Declared outside the try so the catch block can log the raw body when JSON parsing
		// fails.
		byte[] result = null; 
		try {
			request = new MockHttpServletRequest();
			response = new MockHttpServletResponse();
			
			request.setMethod(HttpMethod.GET.name());
			sendRest(uri, content, request, response);
			if (response.getContentType() == null)
				return null;
			if ("String".equals(clazz.getSimpleName())) {
				@SuppressWarnings("unchecked")
				T t =(T) response.getContentAsString();
				return t;
			}
			else {
				result = response.getContentAsByteArray();
				mappingJacksonHttpMessageConverter.getObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				return mappingJacksonHttpMessageConverter.getObjectMapper().readValue(result, clazz);
			}
		} catch (Exception e) {
			log.error("请求REST错误", e);
			if (result != null) {
				try {
					log.error(new String(result, "utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			throw new RuntimeException("请求REST错误", e);
		} 
	}
	
	// The void variants ignore the outcome; the response stays in the response field for the
	// caller to inspect.
	public void postForObject(String uri, Object content){
		if (!initial)
			init();
		request = new MockHttpServletRequest();
		response = new MockHttpServletResponse();
		
		request.setMethod(HttpMethod.POST.name());
		sendRest(uri, content, request, response);
	}

	public void delForObject(String uri, Object content){
		if (!initial)
			init();
		request = new MockHttpServletRequest();
		response = new MockHttpServletResponse();
		
		request.setMethod(HttpMethod.DELETE.name());
		sendRest(uri, content, request, response);
	}

	public void putForObject(String uri, Object content){
		if (!initial)
			init();
		request = new MockHttpServletRequest();
		response = new MockHttpServletResponse();
		
		request.setMethod(HttpMethod.PUT.name());
		sendRest(uri, content, request, response);
	}

	public void sendRest(String uri, Object content, MockHttpServletRequest request, MockHttpServletResponse response) {
		try {
			String contentStr = null;
			// A String is sent as given, so it should already be JSON; other objects are
			// serialized, e.g. a map with a=1 becomes {"a":1}.
			if (content != null) {
				if (content instanceof String)
					contentStr = (String) content;
				else
					contentStr = mappingJacksonHttpMessageConverter.getObjectMapper().writeValueAsString(content);
				request.setContent(contentStr.getBytes("utf-8"));
			}
			request.setRequestURI(uri);
			// The JSON content type is set even when there is no body.
			request.setContentType("application/json;charset=UTF-8");

			List<MediaType> jsonlist = new ArrayList<MediaType>();
			jsonlist.add(new MediaType("application", "json", Charset.defaultCharset()));
			mappingJacksonHttpMessageConverter.setSupportedMediaTypes(jsonlist);
			
			@SuppressWarnings("deprecation")
			HandlerExecutionChain hec = handlerMapping.getHandler(request);
			Assert.assertNotNull("url==" + request.getRequestURL(), hec);
        	Object handler = handlerMapping.getHandler(request).getHandler();
        	ModelAndView modelAndView = handlerAdapter.handle(request, response, handler);
			// A null ModelAndView means the handler wrote the response itself, for example with a
			// response body; a controller that returns a view fails here.
			Assert.assertNull(modelAndView);
		} catch (Exception e) {
			log.error("请求REST错误", e);
			throw new RuntimeException("请求REST错误", e);
		} 
		
	}
	// Serializes with the same shared mapper that sendRest uses for bodies, so tests can build
	// identical JSON strings.
	public String toJson(Object value) {
		try {
			return mappingJacksonHttpMessageConverter.getObjectMapper().writeValueAsString(value);
		} catch (JsonProcessingException e) {
			log.error("转换json错误", e);
			throw new RuntimeException("请求json错误", e);
		}
	}


}
