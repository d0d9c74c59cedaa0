/*
 * Shows a list of Pages, and each row takes one of two forms chosen by the page's showListBanner
 * flag: a full-width banner image, or a title with a category icon and an arrow. Images load
 * through the shared ImageLoader with one set of options built in the constructor. Rows are
 * recycled through a ViewHolder kept in the view's tag. Every bind sets the visibility of the
 * banner, the icon and the arrow, so a recycled row coming from the other form is put right.
 */
package hk.ralteto.schoolinkdev.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.List;

public class PagesAdapter extends BaseAdapter {
    /**
     * The library's process-wide loader; it keeps track of which ImageView each pending load
     * belongs to, which lets a later display or cancel call on the same view replace an earlier
     * load.
     */
    public final ImageLoader imageLoader = ImageLoader.getInstance();
    public final Activity activity;
    public final List pages;
    public final DisplayImageOptions displayOptions;

    public PagesAdapter(FragmentActivity activity, List pages) {
        this.activity = activity;
        this.pages = pages;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Images are not kept in memory but are cached on disk, so scrolling back to a row reloads
        // it from the disk cache or the network. EXIF data is used so photos show with their
        // recorded orientation.
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        displayOptions = builder.build();
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports the same id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.listitem_pages, parent, false);
            holder = new ViewHolder();
            holder.backgroundImage = view.findViewById(R.id.backgroundImage);
            holder.title = view.findViewById(android.R.id.text1);
            holder.categoryIcon = view.findViewById(R.id.categoryIcon);
            holder.arrow = view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The arrow is styled on every bind, even when the banner form below hides it.
        UIHelpers.setArrowStyle(holder.arrow, activity);
        // Every element must be a Pages object; other types make this cast throw.
        Pages page = (Pages) pages.get(position);
        holder.title.setText(page.getPageTitle());

        if (page.showListBanner) {
            // Banner form: the image fills the row, and the icon and arrow are hidden.
            holder.backgroundImage.setVisibility(View.VISIBLE);
            holder.categoryIcon.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
            String imageUrl = page.getListBanner();
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // The page holds a server path, which is turned into an absolute URL before
                // loading.
                imageUrl = APIHttpClient.getAbsoluteUrl(imageUrl);
                imageLoader.displayImage(imageUrl, holder.backgroundImage, displayOptions);
            } else {
                // no banner: a recycled row drops the previous page's banner
                imageLoader.cancelDisplayTask(holder.backgroundImage);
                holder.backgroundImage.setImageDrawable(null);
            }
        } else {
            // Icon form: the banner is hidden, and the icon and arrow are shown beside the title.
            holder.backgroundImage.setVisibility(View.GONE);
            holder.categoryIcon.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
            String imageUrl = page.appIconImage;
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // The icon loads from the page's appIconImage, resolved against the API base URL
                // with the same disk-cached options as banners.
                imageLoader.displayImage(APIHttpClient.getAbsoluteUrl(page.appIconImage), holder.categoryIcon, displayOptions);
            } else {
                // With no icon URL the row falls back to the fixed subpage drawable, replacing any
                // icon left over from the row's previous page.
                holder.categoryIcon.setImageResource(R.drawable.ic_subpage);
            }

        }

        return view;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView categoryIcon;
        public ImageView backgroundImage;
        public ImageView arrow;
    }
}
