package hk.ralteto.schoolinkdev.fragments.portfolio;

import com.quemb.qmbform.descriptor.MultiValueDelegate;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import hk.selnonor.chw.R;

import java.util.UUID;

/**
 * Makes the attachment rows: none from the add button (the picker adds them), one image row per
 * picked image, each under its own tag.
 */
class PortfolioEditRequest$1 implements MultiValueDelegate {
    public final PortfolioEditRequest fragment;

    public PortfolioEditRequest$1(PortfolioEditRequest fragment) {
        this.fragment = fragment;
    }

    @Override
    public RowDescriptor newMultiValueRow() {
        // Returning null adds no empty row; rows come only with a picked value.
        return null;
    }

    @Override
    public RowDescriptor newMultiValueRowWithValue(Object value) {
        // A random UUID tag keeps rows distinct, so the same image picked twice still gives two
        // rows.
        return RowDescriptor.newInstance(UUID.randomUUID().toString(), "image", fragment.getString(R.string.portfolio_choose_picture), new Value<String>((String) value));
    }
}
