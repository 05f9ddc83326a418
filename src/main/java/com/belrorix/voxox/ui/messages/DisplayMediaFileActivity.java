/*
 * Shows one message attachment full screen, either as a scaled image or as a playing video, with
 * the contact's name as the action bar title. onCreate looks up the message by its timestamp
 * extra. loadMediaInfo then either records the local file path or, when there is none, registers a
 * completion receiver and starts a download. showMedia reads the shared mediaPath and mediaType
 * fields and runs from onResume and after configuration changes. Downloads go through the system
 * DownloadManager when the downloads app is available and through DownloadTask otherwise, and the
 * receiver is registered and unregistered on the matching broadcaster.
 */
package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.Attachment.AttachmentType;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.MediaStorage;
import com.belrorix.voxox.utils.tasks.DownloadTask;

import java.io.File;

public class DisplayMediaFileActivity extends SherlockActivity
{
    /**
     * Absolute path of the local media file; it stays null until a local file is found, and
     * showMedia does nothing while it is null or shorter than five characters.
     */
    String mediaPath;
    
    /**
     * NONE until loadMediaInfo runs; it then selects the image or video branch of showMedia and
     * the storage directory used by a download.
     */
    private AttachmentType mediaType = AttachmentType.NONE;

    /**
     * Id returned by DownloadManager.enqueue; set only on the DownloadManager path and left at 0
     * on the DownloadTask path.
     */
    long downloadId;
    /**
     * Created only on the DownloadManager path, so it is still null when DownloadTask is used;
     * that is why dismissProgressDialog checks it.
     */
    private ProgressDialog progressDialog;
    private DownloadTask downloadTask;
    /**
     * Null unless a download was started; onDestroy unregisters only when it is set.
     */
    private BroadcastReceiver downloadReceiver;
    DownloadManager downloadManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_media_file);

        // Without extras nothing is loaded, so the screen stays empty and the title falls back to
        // the not-available string.
        Bundle extras = getIntent().getExtras();
        String contactDisplayName = null;
        if (extras != null)
        {
            long localTimeStamp = extras.getLong("VoxoxMediaLocalTimeStamp");
            Message2 message = MessagesManager.INSTANCE.getMessage(localTimeStamp);
            loadMediaInfo(message);
            contactDisplayName = extras.getString("VoxoxMediaContactDisplayTitle");
        }
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        contactDisplayName = (contactDisplayName == null) ? getString(R.string.info_msg_na) : contactDisplayName;
        actionBar.setTitle(contactDisplayName);
        
        // The colour is read as a string resource and parsed, so the resource must hold a form
        // Color.parseColor accepts, such as #RRGGBB.
        Drawable background = new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail)));
        actionBar.setBackgroundDrawable(background);
    }

    private void loadMediaInfo(Message2 message)
    {
        Attachment attachment = message.getAttachment();
        mediaType = attachment.getType();
        File mediaFile = attachment.getMediaFile();
        if (mediaFile != null)
        {
            mediaPath = mediaFile.getAbsolutePath();
        }

        // A path of three or more characters counts as a local file; a scaled bitmap needs the
        // view's measured size, so a layout listener is attached instead of loading at once.
        if (mediaPath != null && mediaPath.length() > 2)
        {
            if (MediaStorage.isExternalStorageAvailable())
            {
                ImageView imageView = (ImageView)findViewById(R.id.display_media_image_view);
                // Global layout callbacks come only after the view has been measured; before that
                // getWidth returns 0 and showMedia skips the image.
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ImageLayoutListener(this, imageView));
            }
            else
            {
                showNoExternalStorage();
            }
        }
        else
        {
            // No local media file is available, so try to download it.
            if (MediaStorage.isExternalStorageMounted())
            {
                String url = attachment.getFile();
                String filename = MediaStorage.getHashFromUrl(url);
                if (url != null && filename != null)
                {
                    if (!url.startsWith("https"))
                    {
                        url = url.replaceFirst("^http", "https");
                    }
                    // The receiver is registered before the download is enqueued, so a completion
                    // cannot arrive before anyone is listening; it receives the message's creation
                    // value.
                    registerDownloadReceiver(message.getCreated());
                    startDownload(url, filename);
                }
            }
            else
            {
                showNoExternalStorage();
            }
        }
    }
    
    /**
     * For an image, loads a bitmap scaled to the ImageView's current size and does nothing while
     * the width is 0. For a video, hides the ImageView, shows the VideoView and starts playback
     * with standard media controls. Any other type, or a path under five characters, leaves the
     * views untouched.
     */
    final void showMedia()
    {
        if (mediaPath != null && mediaPath.length() >= 5)
        {
            ImageView imageView = (ImageView)findViewById(R.id.display_media_image_view);
            if (AttachmentType.IMAGE == mediaType)
            {
                int imageHeight = imageView.getHeight();
                int imageWidth = imageView.getWidth();
                if (imageWidth != 0)
                {
                    Bitmap mainPhotoBitmap = BitmapUtils.loadScaledBitmap(mediaPath, imageWidth, imageHeight);
                    imageView.setImageBitmap(mainPhotoBitmap);
                }
            }
            else if (AttachmentType.VIDEO == mediaType)
            {
                imageView.setVisibility(View.GONE);
                VideoView videoView = (VideoView)findViewById(R.id.display_media_video_view);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(mediaPath);
                videoView.setMediaController(new MediaController(this));
                videoView.requestFocus();
                videoView.start();
            }
        }
    }

    /**
     * Replaces both media views with the no-storage text. It is used when storage is unavailable
     * for reading a local file, or not mounted for a download.
     */
    private void showNoExternalStorage()
    {
        ImageView imageView = (ImageView)findViewById(R.id.display_media_image_view);
        VideoView videoView = (VideoView)findViewById(R.id.display_media_video_view);
        TextView textView = (TextView)findViewById(R.id.display_media_no_external_storage_available);
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * setIconAttribute exists only from Honeycomb on, so the icon is set only there; the dialog is
     * kept in progressDialog so it can be dismissed later.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        if (DeviceInfo.isHoneycombOrLater())
        {
            progressDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        }
        progressDialog.setTitle(R.string.info_dialog_title);
        progressDialog.setMessage(getString(R.string.info_dialog_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
    
    /**
     * Null-checked so it can be called whether or not the dialog was ever created.
     */
    final void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        int itemId = item.getItemId();
        // The Up button, or an item with id 0, closes the screen; every other item returns false
        // and is left to other handlers.
        if ((android.R.id.home == itemId) || (0 == itemId))
        {
            finish();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters from the same broadcaster that registerDownloadReceiver chose, using the
        // same isDownloadsAppAvailable check; if that check answered differently than at
        // registration, the wrong manager would be asked to unregister.
        super.onDestroy();
        if (downloadReceiver != null)
        {
            if (MediaStorage.isDownloadsAppAvailable(this))
            {
                unregisterReceiver(downloadReceiver);
            }
            else
            {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the foreground, so a video is restarted and an image reloaded
        // each time.
        showMedia();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Re-inflating the layout creates fresh views, so the layout listener is attached again
        // and the media is loaded into them; a video starts from the beginning on the new
        // VideoView.
        setContentView(R.layout.activity_display_media_file);
        ImageView imageView = (ImageView)findViewById(R.id.display_media_image_view);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ImageLayoutListener(this, imageView));
        showMedia();
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void showDownload(View view)
    {
        // Opens the system list of downloads; does nothing if the downloads app is not available.
        if (MediaStorage.isDownloadsAppAvailable(this))
        {
            Intent downloadIntent = new Intent();
            downloadIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            startActivity(downloadIntent);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void registerDownloadReceiver(long localTimeStamp)
    {
        downloadReceiver = new DownloadCompleteReceiver(this, localTimeStamp);

        // Set up the IntentFilter.
        if (MediaStorage.isDownloadsAppAvailable(this))
        {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, filter);
        }
        else
        {
            IntentFilter filter = new IntentFilter("com.belrorix.voxox.tasks.DOWNLOAD_MEDIA_FILE");
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void startDownload(String url, String hash)
    {
        if (MediaStorage.isDownloadsAppAvailable(this))
        {
            BrandManager accountManager = BrandManager.INSTANCE;
            String accountName = accountManager.getConfig().getAppName(this);
            if (!DeviceInfo.supportsHttps())
            {
                url = url.replaceFirst("^https", "http");
            }
            downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
            // The file goes under the public directory for the media type, at the relative path
            // plus a separator plus the hash; for example, relative path x and hash abc give
            // x/abc. Wi-Fi and mobile networks are allowed, roaming is not.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(getString(R.string.info_download_title, accountName))
                .setDescription(getString(R.string.info_download_description, accountName))
                .setDestinationInExternalPublicDir(MediaStorage.getMediaDirectoryName(mediaType),
                    MediaStorage.getRelativePath(mediaType) + File.separator + hash);

            downloadId = downloadManager.enqueue(request);
            // The spinner is shown only on this path.
            showProgressDialog();
        }
        else
        {
            // Without the downloads app, DownloadTask fetches the file into the public media
            // directory for this type, under the same hash name.
            File mediaDirectory = MediaStorage.getPublicMediaDirectory(mediaType);
            String destination = mediaDirectory.getAbsolutePath() + File.separator + hash;
            downloadTask = new DownloadTask(this, destination);
            downloadTask.execute(url);
        }
    }
}
