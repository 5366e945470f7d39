/*
 * List rows for certificates, filled straight from the public fields of each TPage entry. The
 * context comes from the constructor and is used only to get the image loader. The inflater still
 * has to be set through setLayoutInflater before rows are drawn.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.Certificate;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * A worker's certificates: image, title, issuing company and issue time.
 */
public class CertificateAdapter extends BaseListAdapter<Certificate.TData.TPage> {

	Context mContext;

	public CertificateAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four views are found once; recycled rows reuse the
		// ViewHolder stored as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_certificate, null);
			holder = new ViewHolder();
			holder.img_cert = (ImageView) convertView.findViewById(R.id.img_cert);
			holder.tv_cert_title = (TextView) convertView.findViewById(R.id.tv_cert_title);
			holder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
			holder.tv_issue_time = (TextView) convertView.findViewById(R.id.tv_issue_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Certificate.TData.TPage cert = data.get(position);
		holder.tv_cert_title.setText(cert.cert_title);
		holder.tv_company_name.setText(cert.company_name);
		holder.tv_issue_time.setText(cert.issue_time);
		// The image is requested on every bind, so a recycled row gets the current certificate's
		// image URL.
		BridevioImageLoader.getLoaer(mContext).displayImage(cert.cert_img, holder.img_cert);
		return convertView;
	}

	private class ViewHolder {
		ImageView img_cert;
		TextView tv_cert_title;
		TextView tv_company_name;
		TextView tv_issue_time;
	}
}
