/*
 * Downloads one image on a background thread and shows it in an ImageView, optionally swapping it
 * with a progress view. The constructor hides the image at once. doInBackground opens an
 * HttpURLConnection to the first URL and decodes the stream into a Bitmap. onPostExecute then sets
 * the bitmap and reveals it with animation. The connection field is shared between threads: it is
 * written during the download and disconnected in whichever of onPostExecute or onCancelled runs.
 */
package it.seat.gialloemergenza.app.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.seat.gialloemergenza.app.utils.Utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    private ProgressBar mProgressBar;
    private HttpURLConnection connection;

    public DownloadImageTask(ImageView bmImage) {
        this(bmImage, null);
    }

    public DownloadImageTask(ImageView bmImage, ProgressBar progressBar){
        this.mProgressBar = progressBar;
        this.bmImage = bmImage;
        // Starts hidden, so the progress view, if one was given, is what shows while loading.
        setImageShown(false, false);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        try {
            // Only urls[0] is read; extra URLs are ignored, and an empty array throws here and
            // ends in the catch below.
            URL imageURL = new URL(urls[0]);
            connection = (HttpURLConnection) imageURL.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, so the view can
            // receive a null bitmap.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            // Any failure, including a bad URL or a network error, leaves bitmap null rather than
            // propagating.
            Timber.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Drops the view references after cancellation, so the task no longer holds onto them,
        // and releases the connection.
        bmImage = null;
        mProgressBar = null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void setImageShown(boolean showImage, boolean animate) {
        Utility.setShown(bmImage, mProgressBar, showImage, animate);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // onCancelled nulls bmImage, so the view is only touched when the task was not cancelled.
        if (!isCancelled()) {
            bmImage.setImageBitmap(result);
            setImageShown(true, true);
            // A cancelled run disconnects in onCancelled.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
