/*
 * Implements the attachment service on top of the DAO, which keeps the FileInfo records, and keeps
 * the file bytes in local directories when the configured target is "directory". On save the bytes
 * go to the first configured directory under the file id, and then the record is saved. Read and
 * delete look the record up by id and search all configured directories in order, using the first
 * one that holds the file. checkDir sets the instance field storeDIR, which saveAttachment uses to
 * build the path it returns. Group queries list the files of a group oldest first.
 */
package com.garvalio.framework.attachment.service.impl;

import com.garvalio.framework.attachment.domain.FileInfo;
import com.garvalio.framework.attachment.service.FileGroup;
import com.garvalio.framework.attachment.service.FileService;
import com.garvalio.framework.attachment.service.GroupFiles;
import com.garvalio.framework.attachment.service.KV;
import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.persistent.DAO;
import com.garvalio.framework.types.FileStoreTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class FileServiceImpl implements FileService{
	@Autowired
	DAO<?> dao;
	/**
	 * Static, so every prototype instance shares one target.
	 */
	static String storeTarget = ConfigHelper.getConfig("unstructured.store.target");
	/**
	 * Set by each checkDir call to the normalised directory it last handled.
	 */
	String storeDIR;
	
	@Override
	public String saveAttachment(FileInfo fileInfo) throws IOException {
		// storeTarget is read from the settings when the class loads, so readFile and deleteFile
		// have it before any save.
		if(storeTarget==null){
			storeTarget = ConfigHelper.getConfig("unstructured.store.target");
		}
		// writes the bytes the file info carries, if any, and resolves storeDIR
		if(FileStoreTypes.directory.toString().equals(storeTarget)){
			saveFileToDirectory(fileInfo);
		}
		dao.save(fileInfo);
		// For example "/data/files/" plus id "abc" gives "/data/files/abc".
		return storeDIR+fileInfo.getId();
	}
	
	/**将文件流保存到目录中
	 * @param fileInfo
	 * @throws IOException
	 */
	private boolean saveFileToDirectory(FileInfo fileInfo) throws IOException{
		boolean result = true;
		// Only the first directory is written to, while reads and deletes search every directory.
		String directory = ConfigHelper.getConfig("unstructured.store.directory").split(";")[0];//目录可以有多个，暂时先定义一个
		directory = checkDir(directory);
		// With no bytes nothing is written and false is returned; saveAttachment does not check
		// the result, so the record is still saved.
		if(fileInfo.getBytes()!=null){
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream(new File(directory+fileInfo.getId()));
				fos.write(fileInfo.getBytes());
			}catch (Exception e) {
				result = false;
				// Write failures are wrapped in an unchecked exception, and the stream is closed
				// in finally either way.
				throw new RuntimeException("保存文件出错！", e);
			}finally{
				if(fos!=null){
					fos.close();
				}
			}
			return result;
		}else{
			return false;
		}
	}
	
	/**
	 * Creates the directory with its parents when it is missing, then normalises the path; for
	 * example "C:\files" becomes "C:/files/". File drops a trailing separator, so a slash is
	 * always added back.
	 */
	private String checkDir(String directory){
		File dir = new File(directory);
		if(!dir.isDirectory()){
			dir.mkdirs();
		}
		storeDIR = dir.getPath();
		storeDIR = storeDIR.replace("\\", "/");
		if(!storeDIR.endsWith("/")){
			storeDIR = storeDIR+"/";
		}
		return storeDIR;
	}
	
	private boolean saveFileToMongoDB(FileInfo fileInfo){
		return true;
	}
	
	@Override
	public byte[] readFile(String fileId) throws IOException {
		FileInfo fileInfo = getFileInfo(fileId);
		return readFile(fileInfo);
	}
	
	/**读取文件
	 * @param fileInfo
	 * @return
	 * @throws IOException
	 */
	private byte[] readFile(FileInfo fileInfo) throws IOException{
		byte[] fileContent = null;
		if(FileStoreTypes.directory.toString().equals(storeTarget)){
			fileContent = readFileFromDirectory(fileInfo);
		}else if(FileStoreTypes.MongoDB.equals(storeTarget)){
			fileContent = readFileFromMongoDB(fileInfo);
		}
		return fileContent;
	}
	
	/**通过文件id获取文件信息
	 * @param fileId
	 * @return
	 */
	private FileInfo getFileInfo(String fileId){
		return dao.findById(fileId,FileInfo.class);
	}
	
	/**从MongoDB中读取文件
	 * @param fileInfo
	 * @return
	 */
	private byte[] readFileFromMongoDB(FileInfo fileInfo) {
		return null;
	}

	/**从目录中读取文件
	 * @param fileInfo
	 * @return
	 * @throws IOException
	 */
	private byte[] readFileFromDirectory(FileInfo fileInfo) throws IOException{
		byte[] fileContent = null;
		// The directories are tried in configuration order, and the first one with a regular file
		// named by the id wins; if none has it, null is returned.
		String[] directories = ConfigHelper.getConfig("unstructured.store.directory").split(";");//目录可以有多个
		for(int i = 0;i<directories.length;i++){
			String directory = directories[i];
			directory = checkDir(directory);
			File file = new File(directory+fileInfo.getId());//获取指定目录下的文件
			if(file.isFile()){
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					fileContent = new byte[fis.available()];
					fis.read(fileContent);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Read errors are printed and then rethrown, while errors on close are only
					// printed.
					throw e;
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}finally{
					try {
						if(fis!=null){
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
		return fileContent;
	}

	@Override
	public FileGroup getFileGroup(String groupId) {
		FileGroup fileGroup = null;
		// ?1 is the JPQL positional parameter bound to groupId.
		String jpql = "select f from FileInfo f where groupId=?1 order by f.createTime asc";
		List<FileInfo> fileList = dao.find(jpql,groupId);
		// A null list gives a null group, while an empty list still gives a group with no files.
		if(fileList!=null){
			fileGroup = new FileGroup(groupId);
			fileGroup.setFiles(fileList);
		}
		return fileGroup;
	}

	@Override
	@Transactional
	public void deleteFile(String fileId) throws IOException {
		FileInfo fileInfo = getFileInfo(fileId);
		// The stored file is removed first, and then the record is deleted.
		if(FileStoreTypes.directory.toString().equals(storeTarget)){
			deleteFileFromDirectory(fileInfo);
		}else if(FileStoreTypes.MongoDB.equals(storeTarget)){
			deleteFileFromMongoDB(fileInfo);
		}
		dao.delete(fileInfo);
	}

	/**在存储群MongoDB中删除指定的文件
	 * @param fileInfo
	 */
	private void deleteFileFromMongoDB(FileInfo fileInfo) {
	}

	/**删除指定目录下的文件
	 * @param fileInfo
	 */
	private void deleteFileFromDirectory(FileInfo fileInfo){
		String[] directories = ConfigHelper.getConfig("unstructured.store.directory").split(";");//目录可以有多个
		for(int i=0;i<directories.length;i++){
			// Only the file in the first directory that holds it is deleted.
			File file = new File(checkDir(directories[i])+fileInfo.getId());
			if(file.isFile()){
				file.delete();
				break;
			}
		}
	}

	@Override
	public FileInfo getFile(String fileId) throws IOException {
		return getFileInfo(fileId);
	}

	@Override
	public List<GroupFiles> getGroupFiles(String groupIds) {
		List<GroupFiles> list=new ArrayList<GroupFiles>();
		// The ids are split on commas without trimming, and each id yields one GroupFiles in the
		// same order, with size 0 when there is no group.
		String[] groupIdArray = groupIds.split(",");
		for(String groupId:groupIdArray){
			GroupFiles gf=new GroupFiles();
			gf.setGroupID(groupId);
			FileGroup fileGroup = getFileGroup(groupId);
			if(fileGroup!=null){
				gf.setSize(fileGroup.getFiles().size());
				// Each KV holds one file's id and name, in the group's creation-time order.
				KV[] keys=new KV[fileGroup.getFiles().size()];
				for(int i=0;i<fileGroup.getFiles().size();i++){
					KV key=new KV();					
					key.setId(fileGroup.getFiles().get(i).getId());
					key.setName(fileGroup.getFiles().get(i).getName());
					keys[i]=key;
				}		
				gf.setFiles(keys);
			}else{
				gf.setSize(0);
			}
			list.add(gf);
		}
		return list;
	}
}
