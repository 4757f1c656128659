/*
 * Shared helpers for camera and gallery screens: string settings kept in one private
 * SharedPreferences file, video-duration text, reshaping of date strings, Base64 JPEG encoding,
 * and decoding, rotating and saving bitmaps. Bitmap loading takes two passes: a bounds-only decode
 * fills in the image size, calculateInSampleSize picks a subsample factor through
 * computeInitialSampleSize, and a full decode then rescales toward the target width. rotatePicture
 * builds on the byte-array decode, which is sized to the screen, and savePicture writes a JPEG
 * under external storage and asks the media scanner to index it.
 */
package com.melsafen.customgallery.utils.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageUtility {

    /**
     * Name of the private preferences file that getPreferenceValues, savePreferenceValues and
     * clearPreference all open.
     */
    public static String preferance_main = "SquareCamera";
    public static int SELECT_MEDIA_COUNT = 10;
    public static String TAG = "ImageUtility";
    public static int CLICKED_FOR_SINGLE = -1;
    public static int FACEBOOK = 100;
    public static int INSTAGRAM = 111;
    public static int PROFILE_IMAGE = 701;
    public static int LIST_PROFILE_IMAGE = 702;
    public static int MEDIA_DETAILS = 703;
    public static String Facebook_id = "facebook_id";
    public static String FB_ACCESS_TOKEN = "facebook_access_token";
    public static String FACEBOOK_IMAGE = "facebook_image";
    public static String INSTAGRAM_IMAGE = "instagram_image";
    public static byte[] pictureTaken;

    public static String getPreferenceValues(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferance_main, Context.MODE_PRIVATE);
        // An absent key yields "" rather than null.
        return preferences.getString(key, "");
    }

    public static void clearPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferance_main, Context.MODE_PRIVATE);
        // Removes every key in this preferences file; commit writes synchronously and its result
        // is ignored.
        preferences.edit().clear().commit();
    }

    public static void savePreferenceValues(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(preferance_main, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void printLog(String tag, String value) {
        Log.d(tag, value);

    }

    public static String videoDuration(Context context,String videoFile){
        String minutes = "";
        String second = "";
        try {
            Log.d(TAG,"videoFile===="+videoFile);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Collapses a "/ /" sequence in the path and trims surrounding whitespace before
            // opening it.
            retriever.setDataSource(videoFile.replace("/ /", "/").trim());
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            Log.d(TAG,"videoduration"+time);
            long timeInmillisec = Long.parseLong( time );
            long duration = timeInmillisec / 1000;
            long hours = duration / 3600;
            long minute = (duration - hours * 3600) / 60;
            if (minute<10) {
                minutes = "0" + minute;
            }else{
                minutes = minute+"";
            }
            // Hours are computed but not placed in the output, so 3725000 ms gives hours=1,
            // minute=2, seconds=5 and the text "02:05".
            long seconds = duration - (hours * 3600 + minute * 60);
            if (seconds<10) {
                second = "0" + seconds;
            }else{
                second = seconds+"";
            }

            Log.d(TAG,"videoduration minuteTwoDigit"+minutes+" secondTwoDigit "+second);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        return minutes+":"+second;
    }

    public static List<String> getDateList(List<String> dateList){
        List<String> convertedDateList = new ArrayList<String>();
        try{
            for (int i =0;i<dateList.size();i++){
                String date = "";
                // Each entry is treated like Date.toString text, possibly wrapped in brackets with
                // commas; after stripping, tokens 2, 1 and 5 (day, month, year) are joined with
                // spaces.
                String datePos = dateList.get(i).replace("[","").replace("]","").replace(",","");
                if (datePos.startsWith(" ")){
                    datePos = datePos.substring(1, datePos.length());
                }
                String[] monthAndDate = datePos.split(" ");
                date = monthAndDate[2] +" "+monthAndDate[1]+" "+monthAndDate[5];
                Log.d(TAG,"datePos===monthAndDate="+date);
                convertedDateList.add(date);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG,"convertedDateList==="+convertedDateList);
        return convertedDateList;
    }



    public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // JPEG at quality 80, then Base64 with the DEFAULT flag, which breaks the output into
        // lines; convertBitmapStringToByteArray reverses only the Base64 step and returns JPEG
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bs);
        return Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);
    }

    public static byte[] convertBitmapStringToByteArray(String encodedString){
        return Base64.decode(encodedString, Base64.DEFAULT);
    }

    public static Bitmap rotatePicture(Context context, int rotation, byte[] data) {
        // The source is first downsampled to about the screen width, so rotation works on a
        // smaller bitmap.
        Bitmap bitmap = decodeSampledBitmapFromByte(context, data);
        if (rotation != 0) {
            Bitmap oldBitmap = bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);
            // createBitmap with a rotation matrix returns a new bitmap, so the unrotated one is
            // recycled to free its pixels; callers get only the rotated copy.
            oldBitmap.recycle();
        }
        return bitmap;
    }

    public static File savePicture(Context context, Bitmap bitmap, int quality) {

        File pictureFileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Gitr/.GItrImages");
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        if (!pictureFileDir.exists()) {
            // A second mkdirs attempt; if the directory still cannot be created, null is returned
            // and nothing is written.
            if (!pictureFileDir.mkdirs()) {
                return null;
            }
        }
        // Names the file by the current time in milliseconds, so two saves in the same millisecond
        // use the same name.
        File pictureFile = new File(pictureFileDir.getPath() + File.separator + System.currentTimeMillis()
                + ".jpg");

        FileOutputStream fileOutputStream = null;
        try {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            // Compresses fully in memory before opening the file, so a failed compress leaves no
            // file behind.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, s);

            fileOutputStream = new FileOutputStream(pictureFile);
            fileOutputStream.write(s.toByteArray());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream when writing fails midway; after a successful write this second
            // close has no effect on a FileOutputStream.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Asks the media scanner to index the new file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(pictureFile));
        context.sendBroadcast(mediaScanIntent);
        return pictureFile;
    }

    public static Bitmap decodeSampledBitmapFromPath(String path, int destWidth, int destHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, so inBitmap stays null.
        options.inBitmap = BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, destWidth, destHeight);
        options.inScaled = true;
        options.inDensity = options.outWidth;
        // Scaling ratio is inTargetDensity/inDensity = destWidth*sample/outWidth, so the decoded
        // width lands near destWidth: 4000 wide, sample 4, destWidth 1000 gives 1000 pixels, then
        // a ratio of 1.
        options.inTargetDensity = destWidth * options.inSampleSize;

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromByte(Context context, byte[] byteArrayImage) {


        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int destWidth;
        int destHeight;
        // API 13 and later report the display size through getSize; older versions use the
        // deprecated getWidth and getHeight.
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            display.getSize(point);
            destWidth = point.x;
            destHeight = point.y;
        } else {
            destWidth = display.getWidth();
            destHeight = display.getHeight();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        options.inBitmap = BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length, options);

        // Screen width and height are passed on as computeInitialSampleSize's minSideLength and
        // maxNumOfPixels.
        options.inSampleSize = calculateInSampleSize(options, destWidth, destHeight);
        options.inScaled = true;
        options.inDensity = options.outWidth;
        options.inTargetDensity = destWidth * options.inSampleSize;

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int initialSize = computeInitialSampleSize(options, reqWidth, reqHeight);

        int roundedSize;
        // Up to 8, the factor rounds up to a power of two (3 becomes 4); above 8, it rounds up to
        // a multiple of eight (10 becomes 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

        double w = options.outHeight;
        double h = options.outWidth;

        // The int product can wrap to a negative value; a negative maxPix is treated as no pixel
        // limit.
        long maxPix = minSideLength * maxNumOfPixels;
        int minSide = Math.min(maxNumOfPixels, minSideLength);
        int lowerBound;
        if (maxPix < 0) {
            lowerBound = 1;
        } else {
            // Example: outWidth 4000, outHeight 3000 with arguments 1080 and 1920 give maxPix
            // 2073600 and lowerBound ceil(sqrt(12000000/2073600)) = 3.
            lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxPix));
        }

        int upperBound;
        if (minSide < 0) {
            upperBound = 128;
        } else {
            // Same example: minSide 1080 gives upperBound min(3, 2) = 2, which is below
            // lowerBound, so 3 is returned and calculateInSampleSize makes it 4.
            upperBound = (int) Math.min(Math.floor(h / minSide), Math.floor(w / minSide));
        }

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        // When upperBound is at least lowerBound and both limits are valid, the larger, side-based
        // factor wins.
        if ((maxPix < 0) && (minSide < 0)) {
            return 1;
        } else if (minSide < 0) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
