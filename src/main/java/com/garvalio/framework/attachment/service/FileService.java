package com.garvalio.framework.attachment.service;

import com.garvalio.framework.attachment.domain.FileInfo;

import java.io.IOException;
import java.util.List;

/**
 * 文件存储群：采用服务器文件系或mongoDB<br>
 * <p>
 * 附件的上传，下载服务接口
 */
public interface FileService {
	
	/**
	 * 上传附件
	 * @param fileInfo
	 *            附件信息
	 * @return 附件保存路径
	 * @throws IOException
	 */
	public String saveAttachment(FileInfo fileInfo) throws IOException;
	
	/**
	 * 获取附件组
	 * 
	 * @param groupId
	 *            附件组id
	 * @return 附件组
	 */
	public FileGroup getFileGroup(String groupId);

	/**
	 * 读取附件内容
	 * 
	 * @param fileId
	 *            附件id
	 * @return 附件内容
	 * @throws IOException
	 */
	public byte[] readFile(String fileId) throws IOException;

	/**
	 * 删除附件
	 * 
	 * @param fileId
	 *            附件id
	 * @throws IOException
	 */
	public void deleteFile(String fileId) throws IOException;

	/**通过文件id获取文件信息
	 * @param fileId
	 * @return
	 * @throws IOException
	 */
	public FileInfo getFile(String fileId) throws IOException;
	
	
	/**
	 * @param groupIds 附件组id字符串以逗号分开 同时包含附件信息
	 * @return List<GroupFiles>  附件组
	 */
	public List<GroupFiles> getGroupFiles(String groupIds);
}
