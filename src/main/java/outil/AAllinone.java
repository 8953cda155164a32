package outil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AAllinone {

    /**
     * Group 1 of the first match, or "" when nothing matches.
     */
    public static String getRegexBack(String text, String regex) {
        // The regex needs a capturing group, since group(1) of a pattern without one throws.
        // Example: "id=42&x" with id=(\d+) gives "42".
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Group 1 of every match, in page order.
     */
    public static ArrayList<String> getRegexBackArray(String text, String regex) {
        // Each find resumes after the previous match, so matches never overlap; no match gives an
        // empty list.
        ArrayList<String> list = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            list.add(matcher.group(1));
        }
        return list;
    }

    /**
     * Turns the HTML entities of page values back into characters; &amp; goes last so "&amp;lt;"
     * gives "&lt;".
     */
    public static String xmlCharacterConverter(String text) {
        // Only these six entities are replaced; any other numeric entity is left as it is.
        return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&#x27;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * The clipboard's text, or "" when it holds none.
     */
    public static String pasteText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // hasPrimaryClip is checked first because an empty clipboard has no primary clip to read.
        if (!clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0)
            return "";
        // coerceToText also turns a URI or intent item into text, so a copied link still comes
        // back as a string.
        return clipboard.getPrimaryClip().getItemAt(0).coerceToText(context).toString();
    }

    /**
     * Opens the app of the package, or its store page when it is not installed.
     */
    public static void runApp(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets this start from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void textShare(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void mediaShare(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        // The stream is a content URI; the read-grant flag lets the receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM, providerUri(path, context));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Opens a local file in an outside player, through the app's FileProvider.
     */
    public static void openInPlayer(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set in one call because setData alone clears the type and setType
        // alone clears the data.
        intent.setDataAndType(providerUri(path, context), mimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Opens a remote video URL in an outside player.
     */
    public static void openStreamInPlayer(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        context.startActivity(intent);
    }

    /**
     * Posts an ongoing notification; a tap opens the given activity.
     */
    public static void notifications(String title, String text, int icon, Context context, Class<?> cls) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The package name is the single channel id; recreating an existing channel keeps it and
        // only updates its name, here to the latest title.
        String channelId = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates it in
        // place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, cls),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        // The fixed id 1 makes each call replace the previous notification instead of adding
        // another.
        manager.notify(1, builder.build());
    }

    public static String getRandomName() {
        // 32 hex characters: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isVideo(String path) {
        // matches must cover the whole lowercased string, so the extension has to end it: "b.MP4"
        // passes, "b.mp4.txt" fails.
        return path.toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm|avi|mov|flv|m4v)");
    }

    public static boolean isAudio(String path) {
        return path.toLowerCase().matches(".*\\.(mp3|m4a|aac|wav|ogg|flac|amr)");
    }

    public static boolean isImage(String path) {
        return path.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)");
    }

    public static boolean isPDF(String path) {
        return path.toLowerCase().endsWith(".pdf");
    }

    /**
     * Copies the file into dir under its own name and deletes the source when asked; returns the
     * copy.
     */
    public static File moveFile(File file, File dir, boolean deleteSource) throws IOException {
        // The copy keeps the source's name; an existing file of that name in dir is overwritten.
        File newFile = new File(dir, file.getName());
        // Opening the output stream would truncate a file copied onto itself, so the same path is
        // returned untouched.
        if (newFile.equals(file))
            return file;
        try (FileChannel in = new FileInputStream(file).getChannel();
             FileChannel out = new FileOutputStream(newFile).getChannel()) {
            in.transferTo(0, in.size(), out);
        }
        // Deletion comes only after the copy completed without an exception, so a failed copy
        // leaves the source in place.
        if (deleteSource)
            file.delete();
        return newFile;
    }

    public static void addToGallery(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void removeFromGallery(File file, Context context) {
        // Scanning a path that is gone drops its entry from the media store.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    private static Uri providerUri(String path, Context context) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(path));
    }

    private static String mimeType(String path) {
        if (isVideo(path)) return "video/*";
        if (isAudio(path)) return "audio/*";
        if (isImage(path)) return "image/*";
        if (isPDF(path)) return "application/pdf";
        return "*/*";
    }
}
