/*
 * Pages through a list of photo records in a ViewPager, each page showing the photo, an "n of m"
 * caption and a bottom bar in the colour given with the list. Tapping a photo reports its page, id
 * and uri to the listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.welnonex.gardenatefree.R;

import java.util.List;

import app.garden2.ImageRecord;

public class ImagePagerAdapter extends PagerAdapter {

	public interface ImageClickListener {
		void onPhotoSelected(int pos, int id, Uri uri);
	}

	private final Context context;
	private final LayoutInflater inflater;
	private final ImageClickListener listener;
	private List<ImageRecord> photos;
	/**
	 * Bottom bar colour; transparent until setPhotos supplies one.
	 */
	private int color = Color.TRANSPARENT;


	public ImagePagerAdapter(Context context, ImageClickListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	private void onPhotoClick(int pos, ImageRecord photo, View view) {
		listener.onPhotoSelected(pos,photo.id, photo.uri);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return photos == null? 0 : photos.size();
	}

	/**
	 * Reporting every page as gone makes the pager rebuild all pages after notifyDataSetChanged,
	 * so a new list or colour shows at once.
	 */
	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, final int position) {
		final ImageRecord photo = photos.get(position);
		// The page view is both added to the container and returned as the page key, which
		// isViewFromObject and destroyItem rely on.
		View row = inflater.inflate(R.layout.row_imageadapter, null);
		View bottom = row.findViewById(R.id.bottom);
		bottom.setBackgroundColor(color);

		TextView title = row.findViewById(R.id.title);
		// Page numbers are shown from 1, so position 0 of 5 photos reads as 1 of 5.
		String msg = context.getResources().getString(R.string.n_of_n, String.valueOf(position + 1), String.valueOf(photos.size()));
		title.setText(msg);

		ImageView image = row.findViewById(R.id.picture);
		image.setOnClickListener((view) -> onPhotoClick(position, photo, view));
		Glide.with(context)
				.load(photo.uri)
				.centerCrop()
				.into(image);

		container.addView(row);

		return row;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	public void setPhotos(List<ImageRecord> photos, int color) {
		this.photos = photos;
		this.color = color;
		notifyDataSetChanged();
	}
}
