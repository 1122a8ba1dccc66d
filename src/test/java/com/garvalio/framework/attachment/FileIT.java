/*
 * Talks to the running server over real HTTP, with the root URL taken from the base.path property.
 * It checks that the attachment JSP renders the control and loads its script. It then uploads a
 * PNG in a multipart body written by hand and follows the url, thumbnailUrl and deleteUrl that the
 * list returns.
 */
package com.garvalio.framework.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Against the running server (mvn verify starts it): the JSP attachment control, and the URLs of
 * an uploaded file.
 */
public class FileIT {

	static final String root = System.getProperty("base.path");
	static final HttpClient http = HttpClient.newHttpClient();

	/**
	 * Bodies are read as raw bytes, so images and text both pass through one helper; text decodes
	 * them as UTF-8.
	 */
	private static HttpResponse<byte[]> call(HttpRequest.Builder request) throws Exception {
		return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static String text(String url) throws Exception {
		return new String(call(HttpRequest.newBuilder(URI.create(url))).body(), StandardCharsets.UTF_8);
	}

	@Test
	public void jspPageShowsTheAttachmentControl() throws Exception {
		String page = text(root + "attachment.jsp");
		assertTrue(page.contains("id=\"g-attachment-demo-files\""));
		assertTrue(page.contains("var gAttachment"));
		assertTrue(page.contains("<script src=\"/plugin-core/file/mainjs/demo/files\"></script>"));
		// The script URL carries the table and field, and the script binds to the element id that
		// the page rendered.
		String mainjs = text(root + "plugin-core/file/mainjs/demo/files");
		assertTrue(mainjs.contains("document.getElementById('g-attachment-demo-files')"));
		assertTrue(mainjs.contains("gAttachment.upload(base, control, 'demo', 'files'"));
	}

	@Test
	public void uploadedFileUrlsAnswer() throws Exception {
		String groupId = text(root + "plugin-core/file/groupId");
		String boundary = "b0undary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each part opens with -- and the boundary, parts after the first are preceded by CRLF,
		// and the closing delimiter ends in --. The file part uses the name files[].
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files[]\"; filename=\"p.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(FileControllerTest.image("png", false));
		for (String[] field : new String[][] { { "table", "t_demo" }, { "field", "files" }, { "groupId", groupId } }) {
			body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
					+ field[1]).getBytes(StandardCharsets.UTF_8));
		}
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		call(HttpRequest.newBuilder(URI.create(root + "plugin-core/file"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));

		Map<?, ?> file = (Map<?, ?>) ((List<?>) new ObjectMapper()
				.readValue(text(root + "plugin-core/file/list/" + groupId), Map.class).get("files")).get(0);
		// Over HTTP the URLs are absolute, starting with the server root, where the in-process
		// test sees them relative.
		assertEquals(root + "plugin-core/file/" + file.get("id"), file.get("url"));
		// The download's length is compared with a freshly made image of the same format and size.
		assertEquals(FileControllerTest.image("png", false).length,
				call(HttpRequest.newBuilder(URI.create((String) file.get("url")))).body().length);
		assertEquals(200, call(HttpRequest.newBuilder(URI.create((String) file.get("thumbnailUrl")))).statusCode());
		call(HttpRequest.newBuilder(URI.create((String) file.get("deleteUrl"))).DELETE());
		// The replace lets an empty files list pass as well as an empty object.
		assertEquals("{}", text(root + "plugin-core/file/list/" + groupId).replace("{\"files\":[]}", "{}"));
	}
}
