/*
 * Exercises FileHelper directly, without HTTP. It covers saving, reading, grouping and deleting a
 * file record, taking a thumbnail from a video that ffmpeg generates, and rotating an image of a
 * custom pixel type. The store directory is created before any test.
 */
package com.garvalio.framework.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvalio.framework.attachment.domain.FileInfo;
import com.garvalio.framework.attachment.service.FileHelper;
import com.garvalio.framework.util.PlatformTools;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileHelperTest {

	@BeforeClass
	public static void storeDirectory() {
		new File(FileHelper.getFileStoreDir()).mkdirs();
	}

	@Test
	public void filesAreSavedReadGroupedAndDeletedThroughTheService() throws Exception {
		String groupId = PlatformTools.getID();
		FileInfo info = new FileInfo();
		info.setName("note.txt");
		info.setGroupId(groupId);
		info.setBytes("笔记".getBytes("utf-8"));
		// The expected path is evaluated before saveFile runs, so the id already set on a new
		// FileInfo is the one the file is stored under: the store directory followed directly by
		// that id.
		assertEquals(FileHelper.getFileStoreDir() + info.getId(), FileHelper.saveFile(info));

		assertArrayEquals("笔记".getBytes("utf-8"), FileHelper.readFile(info.getId()));
		assertEquals("note.txt", FileHelper.getFile(info.getId()).getName());
		assertEquals(info.getId(), FileHelper.getFileGroup(groupId).getFiles().get(0).getId());
		assertEquals(1, FileHelper.getGroupFiles(groupId).get(0).getSize());

		FileHelper.deleteFile(info.getId());
		assertNull(FileHelper.getFile(info.getId()));
		assertTrue(FileHelper.getFileGroup(groupId).getFiles().isEmpty());
	}

	@Test
	public void videoFrameBecomesTheThumbnail() throws Exception {
		String dir = FileHelper.getFileStoreDir();
		String id = PlatformTools.getID();
		File video = new File(dir + id + " v.mp4"); // a space in the path
		// Needs ffmpeg on the PATH; the lavfi testsrc source writes a 4-second 320x240 clip at 10
		// frames per second, and -y overwrites any file already there.
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i",
				"testsrc=duration=4:size=320x240:rate=10", "-y", video.getPath()).inheritIO().start();
		// exitValue is read only after waitFor returned true within 60 seconds, so it is never
		// asked of a running process.
		assertTrue(ffmpeg.waitFor(60, TimeUnit.SECONDS) && ffmpeg.exitValue() == 0);

		// Only the hh:mm:ss prefix of the duration is checked.
		assertTrue(FileHelper.getInfo("Duration", video).startsWith("00:00:04"));
		File thumbnail = FileHelper.saveVideoThumbnail(video, id, dir);
		assertNotNull(ImageIO.read(thumbnail));
		// The thumbnail taken from the 320-wide frame is 200 wide.
		assertEquals(200, ImageIO.read(thumbnail).getWidth());
	}

	@Test
	public void imageOfCustomTypeIsRotated() {
		// grey with alpha: BufferedImage has no predefined type for it
		ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		BufferedImage image = new BufferedImage(model, model.createCompatibleWritableRaster(40, 20), false, null);
		assertEquals(BufferedImage.TYPE_CUSTOM, image.getType());
		// A 90-degree turn swaps the sides, so 40x20 becomes 20x40.
		BufferedImage rotated = FileHelper.rotateImage(image, 90);
		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());
	}
}
