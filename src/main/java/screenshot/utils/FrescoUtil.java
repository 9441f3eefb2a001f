/*
 * Builds Fresco image requests and saves a remote image as a JPEG in a fixed folder on external
 * storage, reporting the file path or an error through FileDownLoadInterface. savePicture first
 * looks for the encoded image in Fresco's main disk cache and copies that file byte for byte. Only
 * on a cache miss does downLoadImage fetch and decode the image through the pipeline and re-encode
 * the bitmap as JPEG. Both paths write picName + ".jpg" into IMAGE_PIC_CACHE_DIR, replacing any
 * file of that name. Fresco must be initialized before any method that touches the pipeline or its
 * caches runs.
 */
package screenshot.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Fresco工具类
 */

public class FrescoUtil {
    private static final String TAG = "FrescoUtil";
    /**
     * Evaluated once at class load and ends with a slash, so file names can be appended directly,
     * as savePicture does when it reports the copied file.
     */
    public static final String IMAGE_PIC_CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/Pocket48/";

    public static ImageRequest getFrescoImageRequest(String uriString, int width, int height){
        Uri uri = Uri.parse(uriString);
        // Width and height are pixel targets that the decoder downsamples toward, not exact output
        // sizes.
        ResizeOptions resizeOptions = new ResizeOptions(width,height);
        return ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resizeOptions).build();
    }

    public static ImageRequest getFrescoImageRequestNoResize(String uriString){
        Uri uri = Uri.parse(uriString);
        return ImageRequestBuilder.newBuilderWithSource(uri).build();
    }

    public static ImageRequest getFrescoImageRequestNoResize(Uri uri){
        return ImageRequestBuilder.newBuilderWithSource(uri).build();
    }


    //保存图片，先从缓存中拿，如果没有的话，再从网络上进行下载
    public static void savePicture(String uriString, final String picName, final Context mContext, final FileDownLoadInterface fileDownLoadInterface){
        // The result of mkdir isn't checked; if the folder can't be made, the later copy or write
        // fails and the caller gets onError.
        File dir = new File(IMAGE_PIC_CACHE_DIR);
        if(!dir.exists())
            dir.mkdir();

        // The key comes from a request built from the URI alone with no caller context, so it
        // finds only what was cached for exactly this URI string.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uriString), null);
        File localFile = FrescoUtil.getCachedImageOnDisk(cacheKey);
        if (localFile == null) {
            Uri imageUri = Uri.parse(uriString);
            downLoadImage(imageUri,picName,mContext,fileDownLoadInterface);
        } else {
            if (copyTo(localFile,dir,picName)) {
                // The reported path is rebuilt from the folder, picName and ".jpg", matching the
                // name copyTo writes; on this path the callback runs at once on the calling
                // thread.
                fileDownLoadInterface.onSuccess(IMAGE_PIC_CACHE_DIR + picName + ".jpg");
            } else {
                fileDownLoadInterface.onError();
            }
        }
    }


    public static void addImageToGallery(String filePath, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }



    /**
     * 引擎中获取本地缓存图片
     */
    public static File getCachedImageOnDisk(CacheKey cacheKey) {
        File localFile = null;
        if (cacheKey != null) {
            // hasKey is checked first so getResource is called only for a key that exists; the
            // cast relies on the main disk cache keeping entries as files.
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                localFile = ((FileBinaryResource) resource).getFile();
            }
        }
        return localFile;
    }


    /**
     * 引擎中返回的localFile拷贝至SD对应位置
     */
    public static boolean copyTo(File originFile, File targetDir,String picName){
        FileInputStream inputStream = null;
        FileChannel originChannel = null;
        FileOutputStream outputStream = null;
        FileChannel targetChannel = null;
        try{
            inputStream = new FileInputStream(originFile);
            originChannel = inputStream.getChannel();
            File targetFile = new File(targetDir,picName+".jpg");
            outputStream = new FileOutputStream(targetFile);
            targetChannel = outputStream.getChannel();
            // The whole source is copied in one transferTo call, from offset 0 to its current
            // size.
            originChannel.transferTo(0,originChannel.size(),targetChannel);
            return true;
        } catch (IOException e) {
        } finally {
            // A return inside finally replaces the try block's true, so a failed close turns a
            // finished copy into false.
            try {
                if (inputStream != null) inputStream.close();
                if (originChannel !=null) originChannel.close();
                if (outputStream != null) outputStream.close();
                if (targetChannel != null) targetChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Reached only after an IOException during opening or copying.
        return false;
    }





    public static void downLoadImage(Uri imageUri,final String picName, Context mContext,final FileDownLoadInterface fileDownLoadInterface){
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).setProgressiveRenderingEnabled(true).build();

        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, mContext);

        DataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    fileDownLoadInterface.onError();
                    return;
                }

                File dir = new File(IMAGE_PIC_CACHE_DIR);
                if(!dir.exists()){
                    dir.mkdir();
                }

                String fileName = picName+".jpg";
                File file = new File(dir,fileName);
                FileOutputStream stream = null;
                try{
                    stream = new FileOutputStream(file);
                    // Quality 100 still re-encodes the bitmap, so unlike the cache-copy path the
                    // file's bytes differ from what the server sent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
                    stream.flush();
                    stream.close();

                    // The Fresco bitmap must not be kept after this callback returns, which is why
                    // the JPEG is written here before success is reported.
                    fileDownLoadInterface.onSuccess(file.getAbsolutePath());
                } catch (IOException e){
                    e.printStackTrace();
                    try {
                        if (stream != null) stream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    // The stream is closed before onError so a failed write doesn't leave the file
                    // handle open.
                    fileDownLoadInterface.onError();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                fileDownLoadInterface.onError();
            }
        };
        // CallerThreadExecutor runs the subscriber on whatever thread delivers the result, so the
        // file write and both callbacks may run off the main thread, and UI work in them needs a
        // thread switch.
        dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
    }


    public interface FileDownLoadInterface{
        void onSuccess(String filePath);
        void onError();
    }
}
