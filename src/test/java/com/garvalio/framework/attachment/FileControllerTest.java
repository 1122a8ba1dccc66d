/*
 * Drives the file controller in process through WebTest. It builds images in memory, uploads them
 * as multipart requests with the table, field and group parameters, then checks listing, grouping,
 * download, thumbnails, browsing, deletion and error cases against the JSON and bytes that come
 * back. Files land in FileHelper's store directory, which is created before any test.
 */
package com.garvalio.framework.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvalio.framework.WebTest;
import com.garvalio.framework.attachment.service.FileHelper;
import com.garvalio.framework.exception.BusinessException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

public class FileControllerTest extends WebTest {

	@BeforeClass
	public static void storeDirectory() {
		new File(FileHelper.getFileStoreDir()).mkdirs();
	}

	/** a 400x200 image; with orientation, a JPEG whose EXIF says it is turned 90 degrees */
	static byte[] image(String format, boolean turned) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), format, out);
		byte[] plain = out.toByteArray();
		if (!turned) {
			return plain;
		}
		// APP1 "Exif": big-endian TIFF, one IFD entry: Orientation (0x0112) SHORT 6, rotate 90 CW
		byte[] app1 = { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
				0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The APP1 segment goes right after the two-byte start-of-image marker and ahead of
		// everything ImageIO wrote, so the pixels stay 400 wide while the metadata asks for a
		// turn.
		jpeg.write(plain, 0, 2);
		jpeg.write(app1);
		jpeg.write(plain, 2, plain.length - 2);
		return jpeg.toByteArray();
	}

	/**
	 * Posts the files under the part name files[] with the fixed table t_demo and field files, and
	 * returns the "files" list of the JSON reply. sendRest is called directly because send builds
	 * a plain request, not a multipart one.
	 */
	private List<?> upload(String groupId, MockMultipartFile... files) throws Exception {
		MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
		request.setMethod("POST");
		for (MockMultipartFile file : files) {
			request.addFile(file);
		}
		request.addParameter("table", "t_demo");
		request.addParameter("field", "files");
		request.addParameter("groupId", groupId);
		MockHttpServletResponse response = new MockHttpServletResponse();
		sendRest("/file", null, request, response);
		return (List<?>) json(response, Map.class).get("files");
	}

	private static Map<?, ?> byName(List<?> files, String name) {
		// get on the Optional throws when no entry has that name, so a missing file fails the test
		// right here.
		return (Map<?, ?>) files.stream().filter(f -> name.equals(((Map<?, ?>) f).get("name"))).findFirst().get();
	}

	private static MockMultipartFile file(String name, String type, byte[] content) {
		return new MockMultipartFile("files[]", name, type, content);
	}

	@Test
	public void filesAreUploadedListedServedAndDeleted() throws Exception {
		String groupId = send("GET", "/file/groupId", null).getContentAsString();
		assertEquals(32, groupId.length());
		upload(groupId, file("c.png", "image/png", image("png", false)));
		List<?> uploaded = upload(groupId, file("a.txt", "text/plain", "甲".getBytes("utf-8")),
				file("b.txt", "text/plain", "乙".getBytes("utf-8")));
		assertEquals(2, uploaded.size());

		List<?> listed = (List<?>) json(send("GET", "/file/list/" + groupId, null), Map.class).get("files");
		assertEquals(3, listed.size());
		// Relies on the list putting the first upload first; the text files are looked up by name
		// because their order is not asserted.
		Map<?, ?> png = (Map<?, ?>) listed.get(0);
		Map<?, ?> text = byName(listed, "a.txt");
		assertEquals("plugin-core/file/" + text.get("id"), text.get("url"));
		assertNull(text.get("thumbnailUrl"));
		assertEquals("plugin-core/file/thumbnail/" + png.get("id"), png.get("thumbnailUrl"));

		// Two groups are asked for in one comma-separated path; the unknown id nogroup comes back
		// second, as a group of size 0.
		List<?> groups = json(send("GET", "/file/groupFiles/" + groupId + ",nogroup", null), List.class);
		assertEquals(3, ((Map<?, ?>) groups.get(0)).get("size"));
		assertEquals(text.get("id"), byName((List<?>) ((Map<?, ?>) groups.get(0)).get("files"), "a.txt").get("id"));
		assertEquals(0, ((Map<?, ?>) groups.get(1)).get("size"));

		MockHttpServletResponse download = send("GET", "/file/" + text.get("id"), null);
		assertEquals("甲", new String(download.getContentAsByteArray(), "utf-8"));
		assertEquals("attachment;filename=a.txt", download.getHeader("Content-Disposition"));
		BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(
				send("GET", "/file/thumbnail/" + png.get("id"), null).getContentAsByteArray()));
		// The thumbnail of the 400x200 image is 200x100, half in each direction.
		assertEquals(200, thumbnail.getWidth());
		assertEquals(100, thumbnail.getHeight());
		assertNotNull(ImageIO.read(new ByteArrayInputStream(
				send("GET", "/file/firstThumbnail/" + groupId, null).getContentAsByteArray())));
		assertEquals(404, send("GET", "/file/firstThumbnail/nogroup", null).getStatus());

		send("DELETE", "/file/" + text.get("id"), null);
		// The stored file is named by the file id directly inside the store directory.
		assertFalse(new File(FileHelper.getFileStoreDir() + text.get("id")).exists());
		assertEquals(2, ((List<?>) json(send("GET", "/file/list/" + groupId, null), Map.class).get("files")).size());

		Map<?, ?> second = byName(listed, "b.txt");
		// Removing the stored bytes without going through the controller leaves the record, yet
		// the download answers 404.
		assertTrue(new File(FileHelper.getFileStoreDir() + second.get("id")).delete());
		assertEquals(404, send("GET", "/file/" + second.get("id"), null).getStatus());
	}

	@Test
	public void aNameWithoutADotIsKeptAndAnUnreadableImageIsAnError() throws Exception {
		String groupId = send("GET", "/file/groupId", null).getContentAsString();
		// A name with no dot gets an empty extension.
		assertEquals("", byName(upload(groupId, file("README", "text/plain", "读我".getBytes("utf-8"))), "README").get("extension"));
		try {
			upload(groupId, file("broken.png", "image/png", "not an image".getBytes("utf-8")));
			fail();
		} catch (RuntimeException e) {
			assertTrue(ExceptionUtils.indexOfThrowable(e, BusinessException.class) >= 0);
		}
		List<?> listed = (List<?>) json(send("GET", "/file/list/" + groupId, null), Map.class).get("files");
		// The rejected image leaves no record, so only README is listed.
		assertEquals(List.of("README"), listed.stream().map(f -> ((Map<?, ?>) f).get("name")).collect(Collectors.toList()));
	}

	@Test
	public void browseTurnsATurnedImageUpright() throws Exception {
		String groupId = send("GET", "/file/groupId", null).getContentAsString();
		Map<?, ?> turned = (Map<?, ?>) upload(groupId, file("turned.jpg", "image/jpeg", image("jpg", true))).get(0);
		Map<?, ?> upright = (Map<?, ?>) upload(groupId, file("upright.png", "image/png", image("png", false))).get(0);
		BufferedImage browsed = ImageIO.read(new ByteArrayInputStream(
				send("GET", "/file/browse/" + turned.get("id"), null).getContentAsByteArray()));
		// Browsing applies the EXIF turn: the 400x200 JPEG comes back 200 wide and 400 high, while
		// the PNG, which has no orientation, keeps its width of 400.
		assertEquals(200, browsed.getWidth());
		assertEquals(400, browsed.getHeight());
		browsed = ImageIO.read(new ByteArrayInputStream(
				send("GET", "/file/browse/" + upright.get("id"), null).getContentAsByteArray()));
		assertEquals(400, browsed.getWidth());
	}
}
