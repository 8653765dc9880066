/*
 * Downloads an image on a background thread, decodes it at reduced size and hands it to a listener
 * on the UI thread. doInBackground expects params[0] as the URL and params[1] as a tag passed back
 * with the bitmap. An optional params[2] picks the cache type; only LRU stores the bitmap in
 * ImageCache, keyed by StringUtils.changeCode of the URL. loadImageFromUrl decodes at half size,
 * while loadImageFromUrl2 and loadImageFromUrl3 buffer the whole response and choose a sample size
 * that brings the image down to roughly 100 pixels.
 */
package com.galnebex.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.galnebex.cache.ImageCache;
import com.galnebex.listener.ImageCallbackListener;
import com.galnebex.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageDownload extends AsyncTask<String, Integer, Bitmap> {

    /**
     * Values accepted in params[2]; only LRU leads to a cache write.
     */
    public static final String CACHE_TYPE_LRU = "LRU";

    public static final String CACHE_TYPE_SOFT = "SOFT";

    public static final String CACHE_TYPE_DIS = "DIS";

    /**
     * Set in doInBackground only when decoding succeeds, then read in onPostExecute for the
     * callback.
     */
    private Object tag;

    private ImageCallbackListener imageCallbackListener;

    /**
     * @param imageCallbackListener 图片加载回调接口
     */
    public ImageDownload(ImageCallbackListener imageCallbackListener) {
        this.imageCallbackListener = imageCallbackListener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        // Callers must pass at least two params, because params[1] is read whenever a bitmap is
        // decoded.
        String URL = params[0];
        Bitmap bitmap = loadImageFromUrl2(URL);
        if (bitmap != null) {
            tag = params[1];
            String cacheType = CACHE_TYPE_SOFT;
            // When no third param is given, the index exception is swallowed and the SOFT default
            // is kept.
            try {
                cacheType = params[2];
            } catch (Exception e) {
            }
            if (CACHE_TYPE_LRU.equals(cacheType)) {
                ImageCache.getInstance().put(StringUtils.changeCode(URL),
                        bitmap);
            } else if (CACHE_TYPE_DIS.equals(cacheType)) {

            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null bitmap produces no callback, so the listener never hears of a failed load.
        if (null != imageCallbackListener && result != null) {
            imageCallbackListener.imageLoaded(result, tag);
        }
        super.onPostExecute(result);
    }

    /**
     * inSampleSize 2 halves each side, so 800x600 decodes to 400x300; RGB_565 uses 2 bytes per
     * pixel. Returns null on any exception.
     */
    public static Bitmap loadImageFromUrl(String path) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            HttpClientUtil adapter = new HttpClientUtil();
            in = adapter.loadImg(path);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inJustDecodeBounds = false;
            opt.inInputShareable = true;
            opt.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(in, null, opt);

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Synchronized on this instance. The whole response is buffered because the data is decoded
     * twice, first for bounds and then for pixels, and a network stream cannot be read again.
     */
    public synchronized Bitmap loadImageFromUrl2(String path) {
    	
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            HttpClientUtil adapter = new HttpClientUtil();
            in = adapter.loadImg(path);
            ByteArrayOutputStream outByteArray = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int byteread = 0; // 读取的字节数
            while ((byteread = in.read(buffer)) != -1) {
                outByteArray.write(buffer, 0, byteread);
            }
            outByteArray.close();
            in.close();
            byte[] data = outByteArray.toByteArray();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // With inJustDecodeBounds set, the first decode returns no bitmap and only fills
            // outWidth and outHeight.
            opt.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            int imageWidth = opt.outWidth;
            int imageHeight = opt.outHeight;
            // Integer division by 100 per side, taking the larger factor; for example, 850x430
            // gives 8 and 4, so sampleSize 8 yields about 106x53.
            int widthScale = imageWidth / 100;
            int heightScale = imageHeight / 100;
            int sampleSize = widthScale >= heightScale ? widthScale
                    : heightScale;
            // An image under 100 pixels on both sides gives 0, which is raised to 1 so it decodes
            // at full size.
            if (sampleSize == 0) {
                sampleSize = 1;
            }

            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached only after an exception; a failed decode in the try already returns null at the
        // return above.
        return null;
    }

    /**
     * Same decoding as loadImageFromUrl2, but not synchronized; closing the ByteArrayOutputStream
     * after toByteArray has no effect on the copied data.
     */
    public Bitmap loadImageFromUrl3(String path) {
    	
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            HttpClientUtil adapter = new HttpClientUtil();
            in = adapter.loadImg(path);
            ByteArrayOutputStream outByteArray = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int byteread = 0; // 读取的字节数
            while ((byteread = in.read(buffer)) != -1) {
                outByteArray.write(buffer, 0, byteread);
            }
            in.close();
            byte[] data = outByteArray.toByteArray();
            outByteArray.close();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            int imageWidth = opt.outWidth;
            int imageHeight = opt.outHeight;
            int widthScale = imageWidth / 100;
            int heightScale = imageHeight / 100;
            int sampleSize = widthScale >= heightScale ? widthScale
                    : heightScale;
            if (sampleSize == 0) {
                sampleSize = 1;
            }

            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
