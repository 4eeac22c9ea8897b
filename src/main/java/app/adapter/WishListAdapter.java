/*
 * Backs a wish list screen with an ItemList whose positions match adapter positions one to one.
 * setItems replaces the whole list. removeItem and restoreItem change the ItemList first and then
 * report that single change, so RecyclerView can animate it; restoreItem puts a row back at a
 * given position, for example one taken out by removeItem. Row taps update selectedPosition and
 * report to the ItemClickListener. Long presses and the menu icon both report to the
 * ItemMenuListener.
 */
package app.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.gardenatefree.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.garden.WishlistItemsLoader.ItemList;
import app.garden2.DateUtils;
import app.garden2.PlantImages;
import app.garden2.QuantityFormatter;
import app.garden2.StringUtil;

/**
 * Adapter over a wish list ItemList: month header rows (view type -2) and wish list rows.
 */
public final class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishViewHolder> {
	private final Context context;
	private final SQLiteDatabase database;
	private final LayoutInflater inflater;
	/**
	 * Formats each row's date in the detail line.
	 */
	private final DateFormat dateFormat;
	/**
	 * Formats header dates as the full month name and a four-digit year, using the default locale.
	 */
	private final DateFormat monthFormat;
	private final ItemMenuListener listener;
	private final ItemClickListener clickListener;
	/**
	 * Null until setItems. getItemCount returns 0 while it is null.
	 */
	private ItemList items;
	/**
	 * Adapter position of the last tapped row, or NO_POSITION before any tap.
	 */
	private int selectedPosition = RecyclerView.NO_POSITION;

	public WishListAdapter(Context context, SQLiteDatabase database, ItemMenuListener listener, ItemClickListener clickListener) {
		this.context = context;
		this.database = database;
		this.listener = listener;
		this.clickListener = clickListener;
		this.inflater = LayoutInflater.from(context);
		this.dateFormat = DateUtils.mediumDateFormat(context);
		this.monthFormat = new SimpleDateFormat("LLLL yyyy");
	}

	public void setItems(ItemList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void refreshItem(int pos) {
		notifyItemChanged(pos);
	}

	public void removeItem(int pos) {
		// The ItemList is changed before the notify, so the count RecyclerView reads afterwards
		// already matches.
		items.removeAt(pos);
		notifyItemRemoved(pos);
	}

	public void restoreItem(int pos, ItemList.ItemRow row) {
		items.insertItem(pos, row);
		notifyItemInserted(pos);
	}

	public boolean containsId(long id) {
		return items != null && items.containsRowId(id);
	}

	/**
	 * The row id of the first wish list row, or -1 when there is none.
	 */
	public long getFirstId() {
		// Headers are skipped, so the result is the first wish row's rowId.
		for (int pos = 0; items != null && pos < items.size(); pos++) {
			if (!items.isHeader(pos)) {
				return items.getItem(pos).rowId;
			}
		}
		return -1;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int pos) {
		return items.isHeader(pos) ? -2 : 0;
	}

	@Override
	public long getItemId(int pos) {
		// Headers use the negated position, so a header at position 4 gets id -4. Rows use their
		// rowId.
		return items.isHeader(pos) ? -pos : items.getItem(pos).rowId;
	}

	@NonNull
	@Override
	public WishViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The holder constructor tells the two layouts apart by whether a planted_date view
		// exists.
		return new WishViewHolder(inflater.inflate(viewType == -2 ? R.layout.garden_row_group : R.layout.wishlist_row, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull WishViewHolder holder, int pos) {
		if (items.isHeader(pos)) {
			holder.row = null;
			// A header entry is a Date, which is formatted as its month.
			holder.titleView.setText(monthFormat.format((Date) items.getEntry(pos)));
			// Null makes header rows ignore taps.
			holder.itemView.setOnClickListener(null);
		}
		else {
			holder.itemView.setSelected(selectedPosition == pos);
			holder.showRow(items.getItem(pos));
			holder.itemView.setOnClickListener((view) -> onRowClick(holder, view));
			// Returning true consumes the long press, so nothing else handles it after the menu
			// listener.
			holder.itemView.setOnLongClickListener((view) -> onRowLongClick(holder));
		}
	}

	private void onRowClick(WishViewHolder holder, View view) {
		// This is the position at tap time, which may differ from the pos seen at bind.
		int pos = holder.getAdapterPosition();
		// The old row is rebound to drop its highlight before the new one is marked.
		notifyItemChanged(selectedPosition);
		selectedPosition = pos;
		notifyItemChanged(selectedPosition);
		clickListener.onItemClick(view, pos, holder.row.rowId);
	}

	private boolean onRowLongClick(WishViewHolder holder) {
		listener.onItemMenu(holder.getAdapterPosition(), holder.row);
		return true;
	}

	public interface ItemMenuListener {
		void onItemMenu(int position, ItemList.ItemRow row);
	}

	final class WishViewHolder extends RecyclerView.ViewHolder {
		final TextView titleView;
		final TextView detailView;
		final ImageView iconView;
		final TextView iconText;
		final ImageView tickView;
		final ImageView menuView;
		/**
		 * Row last shown by this holder. It is null for header holders.
		 */
		ItemList.ItemRow row;

		WishViewHolder(View view) {
			super(view);
			// header rows have only a section title
			detailView = view.findViewById(R.id.planted_date);
			titleView = detailView == null ? view.findViewById(R.id.section_title) : view.findViewById(R.id.common_name);
			iconView = view.findViewById(R.id.icon_image);
			iconText = view.findViewById(R.id.icon_text);
			tickView = view.findViewById(R.id.tick);
			menuView = view.findViewById(R.id.item_menu);
		}

		/**
		 * Title like "3 x Roma Tomato seedlings"; below it the date and the bed, if any.
		 */
		void showRow(ItemList.ItemRow row) {
			this.row = row;
			titleView.setText(QuantityFormatter.formatQuantity(row.howMany, row.commonName, row.plantName, row.plantMode));
			// For example, a row with a bed shows its formatted date followed by ", " and the bed
			// name. Without a bed it shows only the date.
			String detail = dateFormat.format(row.itemDate);
			if (!StringUtil.isNullOrEmpty(row.bed)) {
				detail += ", " + row.bed;
			}
			detailView.setText(detail);
			// INVISIBLE keeps the tick's space, so titles stay aligned.
			tickView.setVisibility(row.complete ? View.VISIBLE : View.INVISIBLE);
			// The lambda captures this row. The position is read when the icon is tapped.
			menuView.setOnClickListener((view) -> listener.onItemMenu(getAdapterPosition(), row));
			PlantImages.showPlantImage(context, database, iconText, iconView, row.plantId, row.commonName);
		}
	}
}
