/*
 * Formats media durations and reads a video's length, plus a stdout print helper. mediaDuration
 * turns a millisecond string into "h:m:ss" or "m:ss" text, and getVideoDuration reads the duration
 * metadata of a file with MediaMetadataRetriever, releasing the retriever on every path and
 * rethrowing any failure unchanged.
 */
package com.melsafen.customgallery.utils.utils;

import android.media.MediaMetadataRetriever;
import android.util.Log;

public class AppUtils {

    public static void print(String message) {
        System.out.println(message);
    }
    public static String mediaDuration(String duration) {
        int d;
        int hours;
        int minutes;
        int seconds;
        String durationTxt = "";
        // Null or empty input counts as zero, giving "0:00"; non-numeric text makes
        // Integer.valueOf throw.
        if (duration == null || duration.isEmpty()) {
            duration = "0";
        }
        // Example: "3725000" gives d=3725, hours=1, minutes=62-60=2, seconds=5, so the result is
        // "1:2:05"; "65000" gives "1:05".
        d = Integer.valueOf(duration) / 1000;
        hours = d / 3600;
        minutes = (d / 60) - (hours * 60);
        seconds = d - (hours * 3600) - (minutes * 60);

        if(hours>0)
        {
            durationTxt=String.format("%d:%d:%02d", hours,minutes, seconds);
        }else
            durationTxt=String.format("%d:%02d",minutes, seconds);

        return durationTxt;
    }

    public static int getVideoDuration(String path){
     MediaMetadataRetriever retriever = new MediaMetadataRetriever();
     try {
         retriever.setDataSource(path);

         String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
         long timeInmillisec = Long.valueOf( time );

         Log.d("AppUtils","duration===="+timeInmillisec);
         return (int) timeInmillisec;
     }catch (Throwable throwable){
         // sneakyThrow always throws, and its RuntimeException return type only lets this line
         // compile as a throw, so checked exceptions escape undeclared.
         throw sneakyThrow(throwable);
     } finally {
         try {
             retriever.release();
         } catch (Throwable ignored) {
         }
     }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
