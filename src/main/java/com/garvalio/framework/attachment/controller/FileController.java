/*
 * Handles attachment storage over HTTP under /file. A client gets a groupId, then posts one or
 * more files with that groupId and a business table and field. Each upload is written into
 * FileHelper's store directory under its FileInfo id, gets a thumbnail when its extension is an
 * image type, and is saved through FileHelper.saveFile. Other endpoints list a group with URLs
 * built from FileHelper.context, stream originals, rotated previews and thumbnails from the same
 * directory, serve the cached main script, and delete files. The store directory, URL prefix,
 * image type set and thumbnail suffix all come from FileHelper's static members.
 */
package com.garvalio.framework.attachment.controller;

import com.alibaba.fastjson.JSONObject;
import com.drew.imaging.ImageProcessingException;
import com.garvalio.framework.annotation.RestDesc;
import com.garvalio.framework.attachment.domain.FileInfo;
import com.garvalio.framework.attachment.service.FileGroup;
import com.garvalio.framework.attachment.service.FileHelper;
import com.garvalio.framework.attachment.service.GroupFiles;
import com.garvalio.framework.exception.BusinessException;
import com.garvalio.framework.util.PlatformTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传存储控制器
 */
@RestController
@RequestMapping(value = "/file")
public class FileController {
	
	Logger log = LoggerFactory.getLogger(FileController.class);
	
	/**
	 * Download, delete and thumbnail URLs are filled into each FileInfo of the group before it is
	 * returned. An unknown group gives an empty map with no "files" key.
	 */
	@RestDesc(value = "获取附件列表", params = { "groupId:附件组Id" })
	@RequestMapping(value = "/list/{groupId}", method = RequestMethod.GET)
	public Map list(@PathVariable String groupId, HttpServletRequest request) {
		Map<String, Object> files = new HashMap<String, Object>();
		log.debug("uploadGet called");
		FileGroup fileGroup = FileHelper.getFileGroup(groupId);
		if (fileGroup != null) {
			List<FileInfo> list = fileGroup.getFiles();
			for (FileInfo file : list) {
				file.setUrl(FileHelper.context + file.getId());
				// a name without a dot has no extension
				int dot = file.getName().lastIndexOf(".");
				// The extension keeps its dot, so "photo.JPG" gives ".JPG", which check lowercases
				// to ".jpg" before the imageTypes lookup.
				String originalFileExtension = dot < 0 ? "" : file.getName().substring(dot);
				if (check(originalFileExtension)) {
					file.setThumbnailUrl(FileHelper.context + "thumbnail/"
							+ file.getId());
				}
				file.setDeleteUrl(FileHelper.context + file.getId());
				file.setDeleteType("DELETE");
			}

			files.put("files", list);
			log.debug("Returning: {}", files);
		}
		return files;
	}

	@RestDesc(value = "获取一个附件组id，即groupId")
	@RequestMapping(value = "/groupId", method = RequestMethod.GET)
	public String groupId(HttpServletRequest request) {
		// Each call returns a new id. Uploads sent with the same id form one group that list and
		// firstThumbnail read back.
		return PlatformTools.getID();
	}

	@RestDesc(value = "获取一組附件groupid对应的附件数量")
	@RequestMapping(value = "/groupFiles/{groupIds}", method = RequestMethod.GET)
	public List<GroupFiles> getGroupFiles(@PathVariable String groupIds) {
		// The groupIds path segment goes to FileHelper unchanged; FileHelper decides how it is
		// split into groups.
		return FileHelper.getGroupFiles(groupIds);
	}

	/**
	 * Files are handled in array order, and each one is written and saved before the next starts.
	 * An IOException becomes a BusinessException that ends the request, while files already
	 * handled in the loop stay stored.
	 */
	@RestDesc(value = "上传一组附件（单个或多个文件）", params = { "files[]：附件参数名称",
			"table: 业务表名", "field:业务表的附件字段名", "groupId:附件组ID" })
	@RequestMapping(method = RequestMethod.POST)
	public Object upload(@RequestParam("files[]") MultipartFile[] fileArray,
			HttpServletResponse response, @RequestParam("table") String table,
			@RequestParam("field") String field,
			@RequestParam("groupId") String groupId, HttpServletRequest request) {
		List<FileInfo> list = new LinkedList<FileInfo>();
		
		for (int i = 0; i < fileArray.length; i++) {
			MultipartFile mFile = fileArray[i];
			int dot = mFile.getOriginalFilename().lastIndexOf(".");
			// "photo.PNG" gives ".PNG", and "README" gives "". A leading-dot name such as ".env"
			// is taken whole as its extension.
			String extension = dot < 0 ? "" : mFile.getOriginalFilename().substring(dot); // 文件后缀名，没有点时为空
			String contentType = mFile.getContentType(); // 内容类型

			FileInfo fileInfo = new FileInfo();
			fileInfo.setName(mFile.getOriginalFilename());
			fileInfo.setSize(mFile.getSize());
			fileInfo.setContentType(mFile.getContentType());

			try {
				fileInfo.setGroupId(groupId);
				fileInfo.setTargetTable(table);
				fileInfo.setTargetField(field);
				fileInfo.setName(mFile.getOriginalFilename());
				// The stored file name is the FileInfo id, so later reads find the file at store
				// dir + id.
				fileInfo.setNewFilename(fileInfo.getId());
				fileInfo.setContentType(contentType);
				fileInfo.setExtension(extension);
				fileInfo.setSize(mFile.getSize());
				fileInfo.setUrl(FileHelper.context + fileInfo.getId());
				fileInfo.setDeleteUrl(FileHelper.context + fileInfo.getId());
				fileInfo.setDeleteType("DELETE");
				// 写入文件
				File file = new File(FileHelper.getFileStoreDir()+fileInfo.getId());
				mFile.transferTo(file);
				
				// Thumbnails are made only for extensions in FileHelper.imageTypes, after the
				// original has been written to disk, because saveThumbnail reads that file.
				if (checkType(extension)) {
					File thumbnailFile = FileHelper.saveThumbnail(file,
							fileInfo.getId(),FileHelper.getFileStoreDir());
					// The name is built from id + FileHelper.suffix here, separately from the file
					// that saveThumbnail returns, and the thumbnail endpoints later look the file
					// up by this stored name.
					String thumbnailFilename = fileInfo.getId()
							+ FileHelper.suffix;
					fileInfo.setThumbnailFilename(thumbnailFilename);
					fileInfo.setThumbnailSize(thumbnailFile.length());
					fileInfo.setThumbnailUrl(FileHelper.context + "thumbnail/"
							+ fileInfo.getId());
				}

				FileHelper.saveFile(fileInfo);
			} catch (IOException e) {
				throw new BusinessException("保存文件出错：" + mFile.getOriginalFilename(), e);
			}
			list.add(fileInfo);
		}

		Map<String, Object> files = new HashMap<String, Object>();
		files.put("files", list);

		// The map is returned as the UTF-8-independent bytes of the JSON text, in the
		// {"files":[...]} shape that list also uses.
		return JSONObject.toJSONString(files).getBytes();
	}

	private String saveFile(FileInfo fileInfo) {
		
		
		return null;
	}

	private boolean checkType(String extension) {
		if (FileHelper.imageTypes.contains(extension.toLowerCase())) {
			return true;
		}
		return false;
	}

	private boolean check(String originalFileExtension) {
		if (FileHelper.imageTypes.contains(originalFileExtension.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	@RestDesc(value="获取附件内容", params="id: 附件的Id")
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	public void picture(HttpServletResponse response, @PathVariable String id)
			throws IOException {
			
		FileInfo fileInfo = FileHelper.getFile(id);
		// The path here adds "/" between the directory and the stored name, unlike upload and
		// browseImage.
		File file = new File(FileHelper.getFileStoreDir()+ "/" + fileInfo.getNewFilename());
		
		String filename = URLEncoder.encode(fileInfo.getName(), "UTF-8");
		
		// The original name is URL-encoded, so a name like "a b.txt" is sent as "a+b.txt".
		response.addHeader("Content-Disposition", "attachment;filename=" + filename);
		// Headers are set before the existence check, so a missing file still reaches sendError
		// with them already added.
		response.addHeader("Content-Length", new Long(file.length()).toString());
		response.setContentType(fileInfo.getContentType());
		response.setContentLength(fileInfo.getSize().intValue());

		InputStream is = null;
		try {
			if (file.exists()) {
				is = new FileInputStream(file);
				IOUtils.copy(is, response.getOutputStream());
			} else {
				log.warn("没有找到文件，文件不存在 "+ file.getAbsolutePath());
				response.sendError(404, "文件不存在");
			}
		} catch (IOException e) {
			log.error("Could not show picture " + id, e);
			response.sendError(404, "文件不存在");
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
	
	/**
	 * When FileHelper.isNormal returns 0, the request is handed to picture. Any other value makes
	 * FileHelper.getRotateImage write a rotated copy at stored name + FileHelper.browse, which is
	 * then streamed.
	 */
	@RestDesc(value="获取图片预览内容", params="id: 附件的Id")
	@RequestMapping(value = "/browse/{id}", method = RequestMethod.GET)
	public void browseImage(HttpServletResponse response, @PathVariable String id)
			throws IOException, ImageProcessingException {
		
		FileInfo fileInfo = FileHelper.getFile(id);
		File file = new File(FileHelper.getFileStoreDir() + fileInfo.getNewFilename());
		
		int rotate = FileHelper.isNormal(file);
		if(rotate==0){
			//无需旋转，直接输出
			picture(response, id);
		}else{
			//需要旋转
			FileHelper.getRotateImage(id,rotate);
			
			String filename = URLEncoder.encode(fileInfo.getName(), "UTF-8");
			
			File image = new File(FileHelper.getFileStoreDir() + fileInfo.getNewFilename()+FileHelper.browse);
			response.addHeader("Content-Disposition", "attachment;filename=" + filename);
			response.addHeader("Content-Length", new Long(image.length()).toString());
			response.setContentType(fileInfo.getContentType());
			InputStream is = null;
			try {
				is = new FileInputStream(image);
				// The length is taken from the opened stream, not from the saved FileInfo size,
				// because the rotated copy can differ in size from the original.
				response.setContentLength(is.available());
				IOUtils.copy(is, response.getOutputStream());
			} catch (IOException e) {
				log.error("Could not show picture " + id, e);
				response.sendError(417, "文件不存在");
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
		
		
	}

	/**
	 * Errors while copying are logged and not rethrown, so the client may get an empty or partial
	 * body instead of an error status.
	 */
	@RestDesc(value="获取附件显示的js", params={"table: 业务表名", "field:附件对应的业务字段名"})
	@RequestMapping(value = "/mainjs/{table}/{field}", method = RequestMethod.GET)
	public void mainjs(HttpServletRequest request,
			HttpServletResponse response, @PathVariable String table,
			@PathVariable String field) throws IOException {

		InputStream is = null;
		try {
			is = new ByteArrayInputStream(FileHelper.mainjs(table, field));
			IOUtils.copy(is, response.getOutputStream());
		} catch (IOException e) {
			log.error("不能生成附件的mainjs.", e);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Streams the thumbnail of the first file in the group. That file's stored thumbnail name and
	 * size are used, so it must be an image that got a thumbnail at upload.
	 */
	@RestDesc(value = "获取附件的缩略图（仅限于图片）", params = "id: 图片附件的id")
	@RequestMapping(value = "/firstThumbnail/{groupid}", method = RequestMethod.GET)
	public void firstThumbnail(HttpServletResponse response,
			@PathVariable String groupid) throws IOException {

		FileGroup fg = FileHelper.getFileGroup(groupid);
		// Cache headers are set before the group check, so a 404 response carries them as well.
		setPageCache(response);
		if (fg == null || fg.getFiles().size() == 0) {
			response.sendError(404, "文件不存在");
			return;
		}

		FileInfo fileInfo = fg.getFiles().get(0);

		File imageFile = new File(FileHelper.getFileStoreDir() + "/"
				+ fileInfo.getThumbnailFilename());

		response.setContentType(fileInfo.getContentType());

		response.setContentLength(fileInfo.getThumbnailSize().intValue());

		InputStream is = null;
		try {
			if (imageFile.exists()) {
				is = new FileInputStream(imageFile);
				IOUtils.copy(is, response.getOutputStream());
			} else {
				log.warn("没有找到文件，文件不存在 " + imageFile.getAbsolutePath());
				response.sendError(404, "文件不存在");
			}
		} catch (IOException e) {
			log.error("Could not show firstThumbnail groupid==" + groupid, e);
			response.sendError(404, "文件不存在");
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	private void setPageCache(HttpServletResponse response) {
		long maxAge = 624800L;
		// 624800 seconds times 1000 is 624,800,000 ms, about 7.2 days, added to the current time
		// to give Expires.
		long maxAgeMillis = maxAge * 1000;
		String maxAgeDirective = "max-age=" + maxAge;
		response.setHeader("Cache-Control", maxAgeDirective);
		response.setStatus(200);// 200 ok
		response.addDateHeader("Last-Modified", System.currentTimeMillis());
		response.addDateHeader("Expires", System.currentTimeMillis() + maxAgeMillis);
	}

	/**
	 * The response type is the original file's content type, and the length is the thumbnail size
	 * saved at upload.
	 */
	@RestDesc(value = "获取附件的缩略图（仅限于图片）", params = "id: 图片附件的id")
	@RequestMapping(value = "/thumbnail/{id}", method = RequestMethod.GET)
	public void thumbnail(HttpServletResponse response, @PathVariable String id)
			throws IOException {
		FileInfo fileInfo = FileHelper.getFile(id);
		File imageFile = new File(FileHelper.getFileStoreDir() + "/"
				+ fileInfo.getThumbnailFilename());

		response.setContentType(fileInfo.getContentType());
		response.setContentLength(fileInfo.getThumbnailSize().intValue());

		InputStream is = null;
		try {
			if (imageFile.exists()) {
				is = new FileInputStream(imageFile);
				IOUtils.copy(is, response.getOutputStream());
			} else {
				log.warn("没有找到文件，文件不存在 " + imageFile.getAbsolutePath());
				response.sendError(404, "文件不存在");
			}
		} catch (IOException e) {
			log.error("Could not show thumbnail " + id, e);
			response.sendError(404, "文件不存在");
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
	
	/**
	 * 删除附件
	 * 
	 * @param id
	 *            : 附件id
	 * @return 删除结果
	 */
	@RestDesc(value = "删除附件", params = "id : 附件id")
	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public List delete(@PathVariable String id) {
		// An IOException from deleteFile only turns the result to false. The client gets
		// [{"success":false}] instead of an error status.
		boolean deleted = true;
		try {
			FileHelper.deleteFile(id);
		} catch (IOException e) {
			e.printStackTrace();
			deleted = false;
		}
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> success = new HashMap<String, Object>();
		success.put("success", deleted);
		results.add(success);
		return results;

	}
}
