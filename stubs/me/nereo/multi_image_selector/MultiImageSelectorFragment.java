/*
 * Stand-in for multi-image-selector 1.2's me.nereo.multi_image_selector.MultiImageSelectorFragment
 * (the library is not served here). A grid of the device's images from MediaStore, newest first,
 * with a camera cell first when asked. Arguments as the library's: max_select_count (default 9),
 * select_count_mode (0 single, 1 multi, the default), show_camera (default true), default_list (paths
 * already chosen). Single mode answers onSingleImageSelected; multi mode toggles an image and answers
 * onImageSelected / onImageUnselected, up to max_select_count chosen (a chosen image shows faded). The
 * camera cell takes a photo with the device's camera app into the app's external Pictures dir (shared
 * through the app's FileProvider, authority <package>.fileProvider) and answers onCameraShot; a
 * cancelled shot deletes the file. The host activity implements Callback. Thumbnails by Picasso, as
 * the library's.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorFragment extends Fragment {

    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    private static final int REQUEST_CAMERA = 100;

    private Callback callback;
    private final ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> chosen;
    private boolean multi;
    private boolean showCamera;
    private int maxCount;
    private int cellSize;
    private File cameraFile;
    private BaseAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (Callback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        maxCount = args.getInt("max_select_count", 9);
        multi = args.getInt("select_count_mode", 1) == 1;
        showCamera = args.getBoolean("show_camera", true);
        ArrayList<String> defaults = args.getStringArrayList("default_list");
        chosen = defaults == null ? new ArrayList<String>() : new ArrayList<>(defaults);
        loadImages();

        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        // The grid is the fragment's whole view here. The library's fragment also has a footer
        // with an image-folder picker, so its grid can show one folder at a time.
        GridView grid = new GridView(getContext());
        grid.setNumColumns(3);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    choose((String) adapter.getItem(position));
                }
            }
        });
        return grid;
    }

    private void loadImages() {
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private void choose(String path) {
        if (!multi) {
            callback.onSingleImageSelected(path);
        } else if (chosen.remove(path)) {
            callback.onImageUnselected(path);
        } else if (chosen.size() < maxCount) {
            chosen.add(path);
            callback.onImageSelected(path);
        }
        adapter.notifyDataSetChanged();
    }

    private void openCamera() {
        Context context = getContext();
        cameraFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onCameraShot(cameraFile);
            } else {
                cameraFile.delete();
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView cell = (ImageView) convertView;
            if (cell == null) {
                cell = new ImageView(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = (String) getItem(position);
            if (path == null) {
                Picasso.with(parent.getContext()).cancelRequest(cell);
                cell.setScaleType(ImageView.ScaleType.CENTER);
                cell.setBackgroundColor(Color.DKGRAY);
                cell.setImageResource(android.R.drawable.ic_menu_camera);
                cell.setAlpha(1f);
            } else {
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.setBackgroundColor(Color.LTGRAY);
                Picasso.with(parent.getContext()).load(new File(path)).resize(cellSize, cellSize).centerCrop().into(cell);
                cell.setAlpha(multi && chosen.contains(path) ? 0.5f : 1f);
            }
            return cell;
        }
    }
}
