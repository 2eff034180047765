/*
 * Handles each request on the IntentService worker thread. It reads the track, its asset folder
 * and the sound type from the intent's extras, picks the public folder for that type, and copies
 * the track's bytes there through copy. It then replaces the copy's MediaStore row with a fresh
 * one and points the system default for that type at the new row. One result intent carries the
 * type in every case; its action depends on whether an IOException arose. It goes out as a local
 * broadcast with the default category.
 */
package com.ixlerel.dev16586.app793250;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the ringtone, notification sound or alarm sound (RINGTONE_TYPE 1, 2 or 4, the
 * RingtoneManager types): copies it into the matching public folder, adds the copy to the
 * MediaStore and sets it as the default sound of that type. Reports RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra("com.ixlerel.dev16586.app793250.SetRingtoneService.AUDIO_ITEM");
        final String folder = intent.getStringExtra("com.ixlerel.dev16586.app793250.SetRingtoneService.AUDIO_FOLDER");
        // A missing type falls back to the ringtone type, so an intent carrying only an item still
        // sets the ringtone.
        final int type = intent.getIntExtra("com.ixlerel.dev16586.app793250.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        final Intent result = new Intent();
        // The type is put on the result before any work, so a receiver learns which sound the
        // outcome refers to on both success and error.
        result.putExtra("com.ixlerel.dev16586.app793250.SetRingtoneService.RINGTONE_TYPE", type);
        try {
            // Alarm and notification types get their own folders; every other value, including the
            // ringtone default, lands in the ringtones folder.
            final File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
            // The result of mkdirs is not checked; a folder that still does not exist surfaces as
            // an IOException when copy opens its output file.
            dir.mkdirs();
            // The file is named after the last path segment of the track's address, so two tracks
            // ending in the same name share one file and the later copy overwrites the earlier
            // one.
            final File file = new File(dir, Uri.parse(item.uri).getLastPathSegment());
            copy(item, folder, file);
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // Only the flag matching the type is true, so the copy is listed among that one kind
            // of system sound.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // The table is picked from the file's path, so the row lands in the audio table that
            // matches where the file was written.
            final Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // a copy set before has its row already, which is replaced
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            final Uri uri = getContentResolver().insert(table, values);
            // A null row URI becomes an IOException, so it takes the same ERROR path as a failed
            // copy and the default sound is left unchanged.
            if (uri == null) {
                throw new IOException("Not added to the media store: " + file);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result.setAction("com.ixlerel.dev16586.app793250.SetRingtoneService.RINGTONE_SET");
        } catch (IOException e) {
            e.printStackTrace();
            result.setAction("com.ixlerel.dev16586.app793250.SetRingtoneService.ERROR");
            result.putExtra("com.ixlerel.dev16586.app793250.extra.ERROR_MESSAGE", e.getMessage());
        }
        // Receivers that filter on the default category only match broadcasts that carry it.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * An asset is read from the playlist's asset folder (empty: the root of assets/), any other
     * track from its address.
     */
    private void copy(AudioItem item, String folder, File file) throws IOException {
        // Both branches give a stream that copy must close: the nested finally blocks close the
        // output before the input, and they close the input even when opening the output fails.
        final InputStream in = item.isAsset() ? getAssets().open(item.getAssetPath(folder)) : new URL(item.uri).openStream();
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
