/*
 * Shows each image row of the external media store as a thumbnail grid and returns the tapped
 * image's file path to the starting activity. onCreate attaches an adapter and starts a background
 * task that turns each row's path into a file Uri. Each Uri reaches the adapter on the UI thread,
 * and the grid is notified once loading ends. Results arriving in onActivityResult are passed on
 * as a tap's would be.
 */
package net.selvebex.selvebex.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.selvebex.selvebex.R;
import net.selvebex.selvebex.ui.UiUtils;

public class Gallery extends Activity {

    public GridView imageGrid;
    private TextView titleView;
    private ImageAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is passed on: its "path" extra is copied into a new Intent and returned
        // like a tapped thumbnail's. Other result codes leave the gallery open.
        if (resultCode == RESULT_OK) {
            String requiredData = data.getStringExtra("path");
            Intent i = new Intent();
            i.putExtra("path", requiredData);
            // When embedded in a parent activity, the result is set on the parent instead of on
            // this one.
            if (getParent() == null) {
                setResult(RESULT_OK, i);
            } else {
                getParent().setResult(RESULT_OK, i);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        imageGrid = (GridView) findViewById(R.id.PhoneImageGrid);
        titleView = (TextView) findViewById(R.id.title);
        UiUtils.applyTypefaceRecursively(titleView, UiUtils.getLightTypeface(getApplicationContext()));

        adapter = new ImageAdapter();
        imageGrid.setAdapter(adapter);
        // The adapter is attached before the task runs, so the Uris the task delivers go into the
        // adapter the grid shows.
        new ImageLoadTask(adapter).execute();
    }


    /**
     * Loads image paths off the UI thread and hands them to the adapter as file Uris through
     * progress updates.
     */
    public class ImageLoadTask extends AsyncTask<Void, Uri, Void> {
        ImageAdapter adapter;


        Uri lastUri;
        public int count;
        String[] pathArray;
        private String[] pathData;
        public ArrayList<String> imageList;


        File directory;

        public ImageLoadTask(ImageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            String dcim = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath();
            directory = new File(dcim);
            imageList = new ArrayList<String>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {
            return loadImagePaths(v);
        }

        protected Void loadImagePaths(Void... v) {
            // Columns to read: file path and image ID
            String[] projection = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID};
            // Query all images on external storage, ordered by ID
            Cursor cursor = getContentResolver()
                    .query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null, null,
                            MediaStore.Images.Media._ID);
            try {
                // Column index of the image ID (not used further)
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                count = cursor.getCount();
                pathArray = new String[count];
                pathData = new String[count];
                // The arrays are sized from the row count and moveToNext starts before the first
                // row, so the loop visits each row exactly once; for 3 rows it reads rows 0, 1 and
                // 2.
                for (int i = 0; i < count; i++) {
                    cursor.moveToNext();
                    int dataColumnIndex = cursor.getColumnIndex(
                            MediaStore.Images.Media.DATA);
                    // Store the path in the array
                    pathData[i] = cursor.getString(dataColumnIndex);
                    // Report each image file to the adapter
                    publishProgress(lastUri = Uri.fromFile(new File(pathData[i])));
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Uri... uri) {
            onImageFound(uri);
        }

        protected void onImageFound(Uri... uri) {
            adapter.prependUri(uri[0]);
            super.onProgressUpdate(uri);
        }

        protected void onLoadFinished(Void s) {
            // The grid learns of the added Uris here, once every row has been read.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void s) {
            onLoadFinished(s);
        }
    }


    public class ImageAdapter extends BaseAdapter {

        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<String> paths = new ArrayList<String>();
        private LayoutInflater inflater;

        public ImageAdapter() {
            getApplicationContext();
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Insertion at index 0 reverses the query's ascending ID order: rows with IDs 4, 7 and 9
         * arrive in that order and end up as [9, 7, 4], so the highest ID shows first.
         */
        void prependUri(Uri u) {
            uris.add(0, u);
        }

        public int getCount() {
            return uris.size();
        }

        /**
         * Items are keyed by position only; getView reads the Uri straight from uris.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View gridView;
            List<String> bitmapList = new ArrayList<String>();

            // A recycled cell keeps its view, but the image and click listener are set again below
            // for the new position.
            if (convertView == null) {
                gridView = inflater.inflate(R.layout.galleryitem, null);
            }
            else {
                gridView = convertView;
            }
            // set image based on selected text
            ImageView thumbview = (ImageView) gridView.findViewById(R.id.thumbImage);
            Glide.with(Gallery.this).load(uris.get(position)).fitCenter().animate(android.R.anim.fade_in).into(thumbview);
            thumbview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is captured when the view is bound, so the tap returns the path
                    // of the Uri shown in that cell.
                    String path = uris.get(position).getPath();
                    Intent i = new Intent();
                    i.putExtra("path", path);
                    if (getParent() == null) {
                        setResult(RESULT_OK, i);
                    } else {
                        getParent().setResult(RESULT_OK, i);
                    }
                    finish();
                }
            });
            return gridView;
        }
    }
}
