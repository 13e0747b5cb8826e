/*
 * Holds several media children, an image, a GIF, a video and a web view or fallback text, and
 * shows whichever one a caller loads. onFinishInflate looks the children up and adds the web
 * layout, so the load methods need the view to be inflated from XML with those ids. playVideo,
 * loadImage and showWebImage each make only their own child visible and hide none of the others.
 * The player callbacks are registered on the video view but return without acting.
 */
package com.garnolia.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.a.a.ak;
import com.garnolia.ad.R;

import java.io.File;
import java.net.MalformedURLException;

public class MediaView extends ConstraintLayout implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {
    private ImageView imageView;
    private VideoView videoView;
    private GifView gifView;
    private TextView textView;
    private WebView webView;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflating XML; a missing media_video makes the listener
        // calls below throw.
        imageView = (ImageView) findViewById(R.id.media_image);
        gifView = (GifView) findViewById(R.id.media_gif);
        videoView = (VideoView) findViewById(R.id.media_video);
        // Inflating a WebView can fail (e.g. missing WebView package); fall back to a plain layout.
        try {
            // attachToRoot is true, so the web layout's children are added inside this view.
            LayoutInflater.from(getContext()).inflate(R.layout.media_web_view, this, true);
        }catch (Exception e) {
            e.printStackTrace();
            LayoutInflater.from(getContext()).inflate(R.layout.media_web_view_fallback, this, true);
            textView = (TextView) findViewById(R.id.media_text);
        }catch (Error e) {
            e.printStackTrace();
            LayoutInflater.from(getContext()).inflate(R.layout.media_web_view_fallback, this, true);
            textView = (TextView) findViewById(R.id.media_text);
        }
        // Stays null when the fallback layout has no media_web view; showWebImage checks for that.
        webView = (WebView) findViewById(R.id.media_web);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // setOnInfoListener exists only from API 17.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(this);
        }
    }

    public final void playVideo(File video) {
        // A null or nonexistent file does nothing.
        if(video != null) {
            if (video.exists()) {
                videoView.setVideoPath(video.getAbsolutePath());
                videoView.setVisibility(VISIBLE);
                videoView.start();
            }
        }
    }

    public final void loadImage(String url, File localFile) {
        // A non-null localFile wins over url; url is used only without a file, and an empty url
        // does nothing.
        boolean isUrl = localFile == null;
        if(isUrl) {
            if(!TextUtils.isEmpty(url)) {
                imageView.setVisibility(VISIBLE);
                ak.a(getContext()).a(url).a(imageView);
            }
        }else {
            imageView.setVisibility(VISIBLE);
            ak.a(getContext()).a(localFile).a(imageView);
        }
    }

    public final void showWebImage(File webImage) {
        if(webImage != null) {
            if(webImage.exists()) {
                if(webView != null) {
                    try {
                        // A file: URL serves as both the img source and the base URL, so the page
                        // can reach the local file.
                        String url = webImage.toURL().toString();
                        webView.setVisibility(VISIBLE);
                        webView.setBackgroundColor(Color.BLACK);
                        webView.getBackground().setAlpha(255);
                        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // Zero body margins and width 100% stretch the image to the web view's
                        // width.
                        String htmlData = "<html><body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\"><div><img style=\"-webkit-user-select: none;margin: auto;cursor: zoom-out;\" src=\"" + url + "\" width=\"100%\" /></div></body></html>";
                        webView.loadDataWithBaseURL(url, htmlData, "text/html", "utf-8", null);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false leaves the error unhandled here, so VideoView's own error handling runs.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false marks the info event as not handled.
        return false;
    }
}
