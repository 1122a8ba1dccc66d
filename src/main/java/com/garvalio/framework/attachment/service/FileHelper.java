/*
 * Gives the rest of the program one static entry point for attachments and for preparing images
 * and videos for preview. Save, delete, read and group lookups pass straight to a single
 * FileService bean that is taken from the container when the class loads. The other methods work
 * on the first configured store directory. They read a photo's orientation tag, write a rotated
 * JPEG copy once per file id, make image thumbnails with Thumbnailator, and make video thumbnails
 * by running ffmpeg and reading its stderr. The thumbnail width, height and format are read from
 * the configuration when the class loads, so a missing or non-numeric setting makes class
 * initialisation fail.
 */
package com.garvalio.framework.attachment.service;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.garvalio.framework.attachment.FileTag;
import com.garvalio.framework.attachment.domain.FileInfo;
import com.garvalio.framework.common.Parameter;
import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.container.AppContainer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 附件服务工具<br>
 * 附件上传，下载，管理工具类
 */
public class FileHelper {
	static Logger log = LoggerFactory.getLogger(FileHelper.class);
	/**
	 * Looked up once, so every delegating method below calls the same service instance.
	 */
	static FileService attachService = AppContainer.getBean(FileService.class);
	
	/**
     * 图片文件格式
     */
    public static final List<String> imageTypes = Arrays.asList(".jpeg", ".jpg", ".png",".bmp", ".gif", ".svg");
    
    /**
     * 视频文件格式
     */
    public static final List<String> videoTypes = Arrays.asList(".avi", ".rmvb", ".mp4",".wmv", ".mpg", ".asf", ".mov", ".3gp", ".m4a", ".mkv");
    
    /**
	 * 缩略图的宽 配置文件中配置
	 */
	public static final int maxWidth = Integer.parseInt(ConfigHelper.getConfig("thumbnails.max.width"));
	/**
	 * 缩略图的高 配置文件中配置
	 */
	public static final int maxHeight = Integer.parseInt(ConfigHelper.getConfig("thumbnails.max.height"));
	/**
	 * 缩略图的后缀 配置文件中配置
	 */
	public static final String suffix = "-thumbnail." + ConfigHelper.getConfig("thumbnails.format");
	
	/**
	 * Added to a file id to name the rotated copy that getRotateImage writes next to the original.
	 */
	public static final String browse = "_browse";
	
	/**
	 * 相对路径
	 */
	public static final String path="plugin-core/file/";
	
	/**
	 * 上下文路径
	 */
	public static final String context = Parameter.getBasePath() + path;
	
	/**
	 * ffmpeg 命令
	 */
	public static final String ffmpegPath = "ffmpeg";
	
	/**
	 * 保存文件 
	 * @param fileInfo 文件信息
	 * @return 返回文件保存的路径
	 * @throws IOException
	 */
	public static String saveFile(FileInfo fileInfo) throws IOException {
		return attachService.saveAttachment(fileInfo);
	}
	

	/**
	 * 删除文件
	 * @param fileId 文件id
	 * @throws IOException
	 */
	public static void deleteFile(String fileId) throws IOException {
		attachService.deleteFile(fileId);
	}

	/**
	 * 获取文件信息
	 * @param fileId 文件id
	 * @return 文件信息 
	 * @throws IOException
	 */
	public static FileInfo getFile(String fileId) throws IOException {
		return attachService.getFile(fileId);
	}
	
	/**
	 * 获取文件组 文件组中包含文件信息
	 * @param groupId 文件组id  
	 * @return FileGroup 文件组
	 */
	public static FileGroup getFileGroup(String groupId){
		return attachService.getFileGroup(groupId);
	}
	
	/**获取文件的byte
	 * @param fileId
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFile(String fileId) throws IOException{
		return attachService.readFile(fileId);
	}
	
	/**文件存储路径
	 * @return
	 */
	public static String getFileStoreDir(){
		// Only the first of the semicolon-separated directories is used, and its slashes are
		// normalised; for example "C:\data;D:\more" gives "C:/data/".
		String storeDir = ConfigHelper.getConfig("unstructured.store.directory").split(";")[0];
		storeDir = storeDir.replace("\\", "/");
		if(!storeDir.endsWith("/")){
			storeDir = storeDir+"/";
		}
		return storeDir;
	}

	public static byte[] mainjs(String table,String field){
		// The script text is turned into bytes with the platform default charset.
		return FileTag.getMainjs(table, field).getBytes();
	}
	
	/**
	 * 获取配置文件中的访问项目的url
	 * @return
	 */
	public static String getBaseURL(){
		return ConfigHelper.getConfig("unstructured.store.url");
	}
	
	/**
	 * @param groupIds 文件组id字符串，以逗号分开
	 * @return List<GroupFiles> 根据文件组id获取文件组
	 */
	public static List<GroupFiles> getGroupFiles(String groupIds){
		return attachService.getGroupFiles(groupIds);
	}

	/**文本文件中的图片进行旋转,避免预览时图片未被旋转
	 * 读取图片所指定的旋转角度(如果是手机拍摄的)
	 * @param imageFile
	 * @return
	 * @throws ImageProcessingException
	 * @throws IOException
	 */
	public static int isNormal(File imageFile) throws ImageProcessingException,IOException{
		// Every tag in every metadata directory is scanned, and the first tag whose name contains
		// "Orientation" and whose description matches one of the substrings decides the result.
		// For example "Rotate 90 CW" gives 90 and "Top, left side (Horizontal / normal)" gives 0.
		Metadata metadata = ImageMetadataReader.readMetadata(imageFile);
		for (Directory directory : metadata.getDirectories()) {
			for (Tag tag : directory.getTags()) {
				String tagName = tag.getTagName();
				String desc = tag.getDescription();
				if(tagName.indexOf("Orientation")>-1){
					if(desc.indexOf("normal")>-1){//正常 不用旋转了
						return 0;
					}else if(desc.indexOf("90")>-1){
						return 90;
					}else if(desc.indexOf("-90")>-1){
						return -90;
					}else if(desc.indexOf("180")>-1){
						return 180;
					}else if(desc.indexOf("270")>-1){
						return 270;
					}
				}
			}
		}
		// Also reached when the image has no orientation tag or no description matches.
		return 0;
	}

	/**图片旋转
	 *
	 * @param id
	 * @param rotate
	 * @throws IOException 
	 */
	public static void getRotateImage(String id,int rotate) throws IOException{
		// If the rotated copy already exists the method returns at once, so only the angle from
		// the first call is ever applied for an id.
		File file = resolveStoreFile(id+browse);
		if(file.exists()){
			return;
		}
		// The source is the stored file named by the bare id, and resolveStoreFile rejects ids
		// that lead outside the store directory.
		File image = resolveStoreFile(id);
		BufferedImage bi = ImageIO.read(image);
		BufferedImage finalBi = rotateImage(bi,rotate);
		// The copy is always written as JPEG, whatever the source format was.
		ImageIO.write(finalBi, "jpg", file);
	}
	
	/**
	 * 获取文件存储目录下的文件，文件必须位于存储目录内
	 * @param name 文件名
	 * @return 文件
	 * @throws IOException
	 */
	private static File resolveStoreFile(String name) throws IOException{
		// Both paths are made canonical before they are compared, so ".." segments and symbolic
		// links are resolved first; "../x" therefore throws. Path.startsWith compares whole name
		// elements, so "/store2/x" does not count as inside "/store".
		String storeDir = getFileStoreDir();
		File base = new File(storeDir).getCanonicalFile();
		File file = new File(storeDir+name).getCanonicalFile();
		if(file.equals(base) || !file.toPath().startsWith(base.toPath())){
			throw new IOException("文件路径无效: "+name);
		}
		return file;
	}
	
	/**
	 * 图片旋转
	 * @param image
	 * @param degree
	 * @return
	 */
	public static BufferedImage rotateImage(BufferedImage image, int degree){
        int iw = image.getWidth();//原始图象的宽度  
        int ih = image.getHeight();//原始图象的高度  
        int w = 0;  
        int h = 0;  
        int x = 0;  
        int y = 0;  
        // Brings the angle into 0 to 359; for example -90 becomes 270 and 450 becomes 90.
        degree = degree % 360;  
        if (degree < 0){
            degree = 360 + degree;// 将角度转换到0-360度之间 
        }
        double ang = Math.toRadians(degree);// 将角度转为弧度  
       

        // Right angles keep or swap the dimensions; for example 100x50 at 90 degrees gives a
        // 50x100 canvas.
        if(degree == 180 || degree == 0 || degree == 360) {  
            w = iw;  
            h = ih;  
        } else if(degree == 90 || degree == 270) {  
            w = ih;  
            h = iw;  
        } else {  
            // For angles that are not right angles, the canvas is the rotated image's bounding box.
            // For example, 100x50 at 45 degrees gives w=h=(int)106.07=106.
            w = (int)(iw * Math.abs(Math.cos(ang)) + ih * Math.abs(Math.sin(ang)));  
            h = (int)(iw * Math.abs(Math.sin(ang)) + ih * Math.abs(Math.cos(ang)));  
        }  
        // These offsets centre the original on the canvas; for 100x50 at 90 degrees, x = 25 - 50 =
        // -25 and y = 50 - 25 = 25.
        x = w / 2 - iw / 2;  
        y = h / 2 - ih / 2;  
        // No BufferedImage is made of the custom type (0): such an image is drawn into RGB.
        int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : image.getType();
        BufferedImage rotatedImage = new BufferedImage(w, h, type);  
        Graphics2D gs = (Graphics2D)rotatedImage.getGraphics();  
        AffineTransform at = new AffineTransform();  
        // The translate is applied to points first and the rotation second, so the centred image
        // turns about the canvas centre.
        at.rotate(ang, w / 2, h / 2);//旋转图象   
        at.translate(x, y);   
        // Bicubic interpolation is used, and canvas pixels that no source pixel reaches keep the
        // zero value of a new image.
        AffineTransformOp op = new AffineTransformOp(at,AffineTransformOp.TYPE_BICUBIC);  
        op.filter(image, rotatedImage);  
        return rotatedImage;  
    }
	
	
	/**
	 * 生成图片类缩略图
	 * @param file 被生成缩略图的文件
	 * @param id 文件id
	 * @param fileStoreDir 文件的保存目录
	 * @throws IOException
	 */
	public static File saveThumbnail(File file,String id, String fileStoreDir) throws IOException {
		// The name is built from the id and the configured format, for example
		// "<dir>/abc-thumbnail.jpg". Thumbnailator fits the image inside maxWidth by maxHeight and
		// keeps its aspect ratio.
		String thumbnailFilename = fileStoreDir + "/" + id + suffix;
		Thumbnails.of(file)
				.size(maxWidth, maxHeight)
				.outputQuality(Double.parseDouble(ConfigHelper.getConfig("thumbnails.quality")))
				.outputFormat(ConfigHelper.getConfig("thumbnails.format"))
				.toFile(thumbnailFilename);
		return new File(thumbnailFilename);
	}

	/**
	 * 生成视频类缩略图
	 * @param file 被生成缩略图的文件
	 * @param id 文件id
	 * @param fileStoreDir 文件的保存目录
	 * @return
	 */
	public static File saveVideoThumbnail(File file, String id,String fileStoreDir){
		// The same naming as saveThumbnail, so image and video thumbnails share one pattern.
		String thumbnailFilename = fileStoreDir + "/" + id + suffix;
		String ss = ConfigHelper.getConfig("thumbnails.ss");
		String width = ConfigHelper.getConfig("thumbnails.max.width");
		String height = ConfigHelper.getConfig("thumbnails.max.height");
		// The placeholders are the seek seconds, the input path, the size and the output path; -t
		// 0.001 with image2 writes a single frame.
		String command=ffmpegPath+"  -ss %1$s -i %2$s -y -f image2 -t 0.001 -s %3$s %4$s";
		String s=width+"x"+height;
		//获取视频旋转角度
		String rotate=getInfo("rotate",file);
		// A video rotated by 90 or 270 degrees has its frame size swapped, for example 200x150
		// becomes 150x200.
		if(rotate!=null&&(Integer.parseInt(rotate)==90||Integer.parseInt(rotate)==270)){
			s=height+"x"+width;
		}
		int duration=getDuration(getInfo("Duration",file));
		try {  
            Runtime rt = Runtime.getRuntime();  
            // This formatted string is only logged, and the process is started from the argument
            // array.
            String thumbnailCommand = String.format(command, duration, file.getPath(), s,thumbnailFilename);
            log.info("thumbnailCommand="+thumbnailCommand);
            // each word of the command is one argument, so a path with spaces stays whole
            Process proc =rt.exec(arguments(command, duration, file.getPath(), s,thumbnailFilename));
            // Stderr, where ffmpeg writes its messages, is read to the end before waitFor, so the
            // child cannot block on a full pipe. Any exception makes the method return null.
            InputStream stderr = proc.getErrorStream();   
            InputStreamReader isr = new InputStreamReader(stderr);   
            BufferedReader br = new BufferedReader(isr);   
            String line = null;
              while ((line = br.readLine()) != null) {
                  log.info("ffmpeg:  " + line);   
              }  
            br.close();
            proc.waitFor();
            return new File(thumbnailFilename);
           } catch (Exception e) {  
            e.printStackTrace();  
            return null;
           }  

	}
	
	/**
	 * 计算视频的截取位置
	 * @param info
	 * @return
	 */
	private static int getDuration(String info){
		// A null value or one shorter than 8 characters gives a seek point of 1 second.
		if(info==null||info.trim().length()<8){
			return 1;
		}
		//Duration: 00:00:03.72
		String[] time = info.substring(0, 8).split(":");
		long d = Integer.parseInt(time[0])*3600+Integer.parseInt(time[1])*60+Integer.parseInt(time[2]);
		// The seek point is a third of the whole seconds, and anything below 1 becomes 1; for
		// example "00:01:30" gives 90 / 3 = 30, and "00:00:02" gives 0, which is raised to 1.
		double duration = d/3;
		if(duration<1){
			duration=1;
		}
		log.info("缩略图 duration:::"+((int)duration));
		return (int) duration;
	}
	
	/**
	 * 获取视频的具体信息，包括声道，采样率，码率的全称如：semaphore
	 * @param key 可以是“Duration”,“bitrate”，“Input”，“software”，"start" 等等
	 * @param file
	 * @return
	 */
	public static String getInfo(String key,File file){
		// Runs ffmpeg with only an input, which prints the stream details to stderr, and takes the
		// first line that contains the key anywhere in it. For example "      rotate          :
		// 90" with key "rotate" gives "90". The result is null when no line matches or the run
		// fails.
		String option = null;
		String command = ffmpegPath + " -i %1$s ";
		try {  
            Runtime rt = Runtime.getRuntime();  
            String extCommand = String.format(command, file.getPath());
            log.info("getInfo===="+extCommand);
            Process proc = rt.exec(arguments(command, file.getPath()));
            InputStream stderr = proc.getErrorStream();  
            InputStreamReader isr = new InputStreamReader(stderr);   
            BufferedReader br = new BufferedReader(isr);   
            String line = null;  
              while ((line = br.readLine()) != null) {     	  
                  if(line.indexOf(key)>-1){
                	  option = getValue(line);
                	  break;
                  }
              }  
            // the rest of ffmpeg's output is not needed: it is stopped and its pipes closed
            proc.destroy();
           } catch (Exception e) {  
            e.printStackTrace();  
          }  
		return option;
	}

	/**
	 * The command's words, each filled in with the values as String.format does.
	 */
	private static String[] arguments(String command, Object... values){
		// Each word holds at most one placeholder and is formatted on its own, so a value
		// containing spaces stays a single argument; words without placeholders come back
		// unchanged.
		String[] words = command.trim().split("\\s+");
		for(int i=0;i<words.length;i++){
			words[i] = String.format(words[i], values);
		}
		return words;
	}

	/**
	 * Returns the trimmed text between the first and second ": ", or the whole line when it has no
	 * ": ".
	 */
	private static String getValue(String line){
		String[] infos = line.split(": ");
		if(infos.length>1){
			return infos[1].trim();
		}
		return line;
	}
}
