/*
 * Posts the default user's id and the album id to /api/getAlbumPhotos and keeps the returned
 * "data" array in photos. The grid shows that array through the inner adapter, which reads photos
 * directly. A label appears when the album has no photos. Tapping a cell opens that photo's
 * absolute URL with openFile.
 */
package hk.ralteto.schoolinkdev.fragments.albums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import okhttp3.FormBody;

/**
 * The photos of one album (the arguments of PhotoAlbums.toBundle) as a grid; a tap opens the photo
 * in the device's viewer.
 */
public class PhotosGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public GridView gridView;
    public TextView noPhotoText;
    /**
     * Starts empty, so the grid has no cells before the response arrives; it is replaced, not
     * appended to, when the data comes in.
     */
    public JsonArray photos = new JsonArray();
    /**
     * Reads photos on every call, so the field can be swapped as long as notifyDataSetChanged
     * follows.
     */
    public final PhotosAdapter adapter = new PhotosAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_grid, container, false);
        gridView = view.findViewById(R.id.albumGrid);
        noPhotoText = view.findViewById(R.id.noAlbum);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        showProgress();
        // albumID comes from the arguments; Bundle.getInt returns 0 when that key is absent.
        FormBody form = new FormBody.Builder()
                .add("userID", Integer.toString(AppUser.getDefaultUser().userID))
                .add("albumID", Integer.toString(getArguments().getInt("albumID")))
                .build();
        APIHttpClient.post("/api/getAlbumPhotos", form, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                // The response body is taken to be a JsonObject with a "data" array; the array is
                // read on the callback's thread and assigned only on the UI thread.
                JsonArray list = ((JsonObject) data).getAsJsonArray("data");
                runOnUiThread(() -> {
                    hideProgress();
                    photos = list;
                    adapter.notifyDataSetChanged();
                    // An empty array shows the no-photo label, and an album with photos hides it.
                    noPhotoText.setVisibility(photos.size() == 0 ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onException(int statusCode, Exception e) {
                hideProgress();
                showDialog(getString(R.string.data_load_error_message));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from the "albumName" argument each time the screen resumes.
        setTitle(getArguments().getString("albumName"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches an index in photos because the adapter reads the same array.
        JsonObject photo = photos.get(position).getAsJsonObject();
        openFile(APIHttpClient.getAbsoluteUrl(photo.get("photoPath").getAsString()), photo.get("photoName").getAsString(), false);
    }

    public class PhotosAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled cell is reused; a new one is inflated only when none is passed in.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.ui_album_grid_item, parent, false);
            }
            JsonObject photo = photos.get(position).getAsJsonObject();
            ((TextView) view.findViewById(R.id.albumName)).setText(photo.get("photoName").getAsString());
            // The image path is turned into an absolute server URL before it is loaded, the same
            // way onItemClick builds it.
            ImageLoader.getInstance().displayImage(APIHttpClient.getAbsoluteUrl(photo.get("photoPath").getAsString()), (ImageView) view.findViewById(R.id.albumImage));
            return view;
        }
    }
}
