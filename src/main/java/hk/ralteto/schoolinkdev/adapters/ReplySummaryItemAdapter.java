/*
 * Lists the answer strings for one question, one per row. A row shows text, or for image-upload
 * questions an image loaded from a local file path. When payment display is on, each row also gets
 * a badge whose amount comes from the question's payment data for that answer. ReplySummaryAdapter
 * creates a new instance each time it binds a question row, passing strings it has already split.
 */
package hk.ralteto.schoolinkdev.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.models.message.MessageQuestions;
import hk.ralteto.schoolinkdev.ui.BadgeView;

public class ReplySummaryItemAdapter extends BaseAdapter {

    /**
     * Holds the row's text, image and badge views; the badge is created once per inflated row and
     * reused while the row is recycled.
     */
    public static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public BadgeView badgeView;
    }

    public final Context context;
    /**
     * Answer strings, one per row; for image-upload questions each one is a local file path.
     */
    public final String[] items;
    public final LayoutInflater inflater;
    public final MessageQuestions question;
    public final boolean showPayment;

    public ReplySummaryItemAdapter(FragmentActivity context, MessageQuestions question, String[] items, boolean showPayment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.question = question;
        this.items = items;
        this.showPayment = showPayment;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final String item = items[position];

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_reply_summary_item, parent, false);
            holder = new ViewHolder();

            holder.textView = convertView.findViewById(R.id.textView);
            // The badge is built against the text view using its left compound padding, and stays
            // tied to that view for the row's lifetime.
            holder.badgeView = BadgeView.create(context, holder.textView, holder.textView.getCompoundPaddingLeft());
            holder.imageView = convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        if (question.getQuestionType() == MessageQuestions.QuestionType.imageUpload) {
            ImageLoader.getInstance().displayImage("file://" + item, new ImageViewAware(holder.imageView), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            holder.textView.setText(item);
        }

        // With showPayment false the badge is not touched at all.
        if (showPayment) {
            // An answer with a payment entry sets the badge amount and shows it only when the
            // amount is positive. Any other answer resets the amount to 0 and hides the badge, so
            // a recycled row does not keep the previous amount.
            if (question.hasPaymentItem(item)) {
                float amount = question.getPaymentAmount(item);
                holder.badgeView.setPaymentAmount(amount);
                if (amount > 0) {
                    holder.badgeView.show();
                } else {
                    holder.badgeView.hide();
                }
            } else {
                holder.badgeView.setPaymentAmount(0);
                holder.badgeView.hide();
            }
        }

        return convertView;
    }

}
