/*
 * Renders an attachment upload widget into a JSP page. Attribute setters run first; doStartTag
 * then builds one variable map from configuration, the current request and those attributes, and
 * renders Velocity templates from it. The main script for each table and field pair is cached in a
 * static map that all tag instances share, so getMainjs can return it later without rendering
 * again. When repeat is true, the CSS and JS templates are rendered first and handed to the main
 * template as variables.
 */
package com.garvalio.framework.attachment;

import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.util.VelocityTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.dom4j.DocumentException;

/**
 * 生成Attachment组件
 * 
 * 主要工作
 * <ol>
 * <li>根据传入参数返回一个Attachment控件</li>
 * <li>只读标记作为模板变量传入</li>
 * <li>重复使用时，css,js会生成页面代码</li>
 * </ol>
 */
public class FileTag extends TagSupport {

	private static final long serialVersionUID = -3177354416468744984L;

	// 表名
	private String table;
	// 字段名称
	private String field;

	// 可以接受的文件后缀名
	private String acceptFileTypes = "gif|jpe?g|png|psd|bmp|mp3|rmvb|avi|doc|docx|xls|xlsx|ppt|pptx|txt|log|zip|rar|pdf|chm";
	// 是否重复
	private boolean repeat = true;
	// 是否只读
	private boolean read = false;

	/**
	 * Static and shared by every tag instance and request, keyed by "table:field".
	 */
	private static Map<String, String> mainjsMap = new ConcurrentHashMap<>();
	/**
	 * 模板路径
	 */
	String fileVMPath = "config/attachment/Attachment.vm";
	String cssVMPath = "config/attachment/css.vm";
	String jsVMPath = "config/attachment/js.vm";
	String mainjsVMPath = "config/attachment/mainjs.vm";

	/**
	 * Uses the same key format as writeTable, so it returns null until a tag with that table and
	 * field has rendered.
	 */
	public static String getMainjs(String table, String field) {
		String key = table + ":" + field;
		return mainjsMap.get(key);
	}

	public int doStartTag() throws JspException {
		try {
			// Checked IOException and DocumentException are both wrapped in JspException;
			// returning SKIP_BODY means any tag body is not evaluated.
			this.writeTable();
		} catch (IOException e) {
			throw new JspException(e);
		} catch (DocumentException e) {
			throw new JspException(e);
		}
		return SKIP_BODY;
	}

	/**
	 * 根据模板生成附件控件并输出到页面
	 * 
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void writeTable() throws IOException, DocumentException {
		HttpServletResponse response = (HttpServletResponse) pageContext
				.getResponse();
		// Set before pageContext.getOut() is used, so the output is written as UTF-8.
		response.setCharacterEncoding("utf-8");

		JspWriter out = pageContext.getOut();
		String basePath = ConfigHelper.getConfig("unstructured.store.url");
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("basePath", basePath);
		variables.put("staticURL", ConfigHelper.getInstance().getStaticURL());

		variables.put("fileField", field);
		variables.put("table", table);
		variables.put("acceptFileTypes", acceptFileTypes);
		// With table "orders" and field "att", this is the configured base followed by
		// "file/?table=orders&field=att".
		variables.put("attachmentUrl", basePath + getURL(table, field));
		variables.put("localPath", getLocalPath());
		variables.put("read", read);

		// 生成主要脚本。
		String key = table + ":" + field;
		// 同表名和字段名称的主要脚本只生成一次
		// 如果不避免此点，很容易出现脚本冲突问题
		if (!mainjsMap.containsKey(key)) {
			String mainjs = VelocityTools.generate(mainjsVMPath, variables);
			mainjsMap.put(key, mainjs);
		}

		// The CSS and JS are rendered before the main template because it reads cssTemplate and
		// jsTemplate; when repeat is false those variables are never set.
		if (repeat) {
			String css = VelocityTools.generate(cssVMPath, variables);
			variables.put("cssTemplate", css);
			String js = VelocityTools.generate(jsVMPath, variables);
			variables.put("jsTemplate", js);
		}
		// 生成主附件脚本
		String attachmentStr = VelocityTools.generate(fileVMPath, variables);
		out.write(attachmentStr);
	}

	private Object getLocalPath() {
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		String path = request.getContextPath();
		String basePath = request.getScheme() + "://" + request.getServerName()
				+ ":" + request.getServerPort() + path + "/";
		return basePath;
	}

	private static String getURL(String table, String field) {
		StringBuffer sbf = new StringBuffer();
		sbf.append("file/?table=").append(table).append("&field=")
				.append(field);
		return sbf.toString();
	}

	/**
	 * 设置表名
	 * 
	 * @param table
	 *            表名
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * 设置表字段名称
	 * 
	 * @param field
	 *            字段名称
	 */
	public void setField(String field) {
		this.field = field;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public void setAcceptFileTypes(String acceptFileTypes) {
		this.acceptFileTypes = acceptFileTypes;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
