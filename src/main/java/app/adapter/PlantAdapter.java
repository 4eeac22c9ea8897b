/*
 * Lists plants from a database cursor, with an optional help card taking the first row.
 * toDataPosition and toAdapterPosition shift by one while the card is shown and every cursor read
 * goes through them, while the selection is kept as a cursor position. Taps highlight a plant and
 * go to the ItemClickListener; row menu taps go to the PlantClickListener. The card's button
 * clears helpItem and removes row 0.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.gardenate.activity.OnboardingHelpFragment;
import com.welnonex.gardenatefree.R;

import app.garden2.Plant;
import app.garden2.PlantImages;
import app.garden2.StringUtil;
import app.garden2.StringUtils;

public final class PlantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	private final SQLiteDatabase database;
	private final LayoutInflater inflater;
	private final PlantClickListener listener;
	private final ItemClickListener clickListener;
	private Cursor cursor;
	private ColumnIndexMap columnIndex;
	/**
	 * Holds a cursor (data) position, not an adapter position. onPlantClick and bindPlant both use
	 * data positions.
	 */
	private int selectedPosition = RecyclerView.NO_POSITION;
	/**
	 * Null once dismissed or when no help is shown; hasHelp reads it for every position
	 * conversion.
	 */
	private OnboardingHelpFragment.OnboardingHelpArgs helpItem;

	public PlantAdapter(Context context, SQLiteDatabase database, OnboardingHelpFragment.OnboardingHelpArgs helpItem,
						PlantClickListener listener, ItemClickListener clickListener) {
		this.context = context;
		this.database = database;
		this.helpItem = helpItem;
		this.listener = listener;
		this.clickListener = clickListener;
		this.inflater = LayoutInflater.from(this.context);
	}


	/**
	 * Scans all rows from the first, moving the shared cursor; an empty cursor gives false.
	 */
	public boolean containsId(long id) {
		final int _idCol = columnIndex.getIndex("_id");

		if (cursor.moveToFirst()) {
			do {
				if (cursor.getLong(_idCol)==id) {
					return true;
				}
			} while (cursor.moveToNext());
		}
		return false;
	}

	/**
	 * Returns -1 when the cursor is empty.
	 */
	public long getFirstId() {
		if (cursor.moveToFirst()) {
			return cursor.getLong(columnIndex.getIndex("_id"));
		}
		return -1;
	}

	// the help card, when shown, takes adapter position 0
	private int toDataPosition(int pos) {
		if (hasHelp()) {
			return pos - 1;
		}

		return pos;
	}

	/**
	 * With the card shown, data position 2 is adapter position 3.
	 */
	private int toAdapterPosition(int dataPos) {
		return hasHelp() ? dataPos + 1 : dataPos;
	}

	private boolean isHelpPosition(int pos) {
		return hasHelp() && pos == 0;
	}

	/**
	 * Converts the tapped adapter position to a cursor position, notifies the old and new rows
	 * converted back, then reports the cursor position, not the adapter one, with the plant id.
	 * With the card shown, tapping row 3 selects and reports 2.
	 */
	private void onPlantClick(PlantViewHolder holder, View view) {
		int pos = toDataPosition(holder.getAdapterPosition());

		notifyItemChanged(toAdapterPosition(selectedPosition));
		selectedPosition = pos;
		notifyItemChanged(toAdapterPosition(selectedPosition));

		clickListener.onItemClick(view, pos, holder.item.id);
	}

	/**
	 * Takes an adapter position and reads is_hidden for the matching cursor row; only the value 1
	 * counts as hidden.
	 */
	public boolean isHidden(int pos) {
		pos = toDataPosition(pos);

		cursor.moveToPosition(pos);
		return 1==cursor.getInt(columnIndex.getIndex("is_hidden"));
	}

	/**
	 * helpItem is cleared before the removal is announced, so item counts and positions already
	 * exclude the card when the list asks for them.
	 */
	private void dismissHelp() {
		helpItem = null;
		notifyItemRemoved(0);
	}

	private void bindHelp(OnboardingHelpViewHolder holder) {
		holder.bind(helpItem);
	}

	private void bindPlant(PlantViewHolder holder, int pos) {
		int dataPos = toDataPosition(pos);
		Log.d("onBindPlantItem", "pos: " + pos + " selected:" + selectedPosition);
		cursor.moveToPosition(dataPos);
		holder.bind(columnIndex, cursor);
		// Compared in cursor positions, matching what onPlantClick stores.
		holder.itemView.setSelected(dataPos==selectedPosition);
		holder.itemView.setOnClickListener((view) -> onPlantClick(holder, view));
		holder.itemView.setLongClickable(true);
	}

	public boolean hasHelp() {
		return helpItem != null;
	}

	/**
	 * A non-null cursor must provide all six columns, or building the map throws; null empties the
	 * list.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;

		if (cursor == null) {
			columnIndex = null;
		}
		else {
			columnIndex = new ColumnIndexMap(cursor, new String[]{"_id", "common_name", "alias", "hints", "is_hidden", "notes"});
		}

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		if (cursor==null) {
			return 0;
		}

		// no plants: 0, so the list's empty view shows rather than the help card alone
		return hasHelp() && cursor.getCount() > 0 ? cursor.getCount() + 1 : cursor.getCount();
	}

	/**
	 * The plant's _id, which a row's context menu reports; -1 for the help card.
	 */
	@Override
	public long getItemId(int pos) {
		// The card has no cursor row, so it gets the fixed id -1.
		if (isHelpPosition(pos)) {
			return -1;
		}
		cursor.moveToPosition(toDataPosition(pos));
		return cursor.getLong(columnIndex.getIndex("_id"));
	}

	@Override
	public int getItemViewType(int pos) {
		// View type -4 marks the help card; every other row is a plant.
		return isHelpPosition(pos)?
				-4 : 0;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
		if (isHelpPosition(pos)) {
			bindHelp((OnboardingHelpViewHolder)holder);
		}
		else {
			bindPlant((PlantViewHolder)holder, pos);
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == -4) {
			// The card's listener is dismissHelp, so its button removes the card from this list.
			return OnboardingHelpViewHolder.create(inflater, parent,
					this::dismissHelp);
		}
		else {
			View view = inflater.inflate(R.layout.plant_row, parent, false);
			return new PlantViewHolder(view);
		}
	}

	/**
	 * Receives the holder's adapter position, not the cursor position, and the plant for row menu
	 * taps.
	 */
	public interface PlantClickListener {
		void onPlantAction(int position, PlantItem planted);
	}

	final class PlantViewHolder extends RecyclerView.ViewHolder {

		final TextView titleView;
		final ImageView iconView;
		final TextView iconText;
		final TextView subtitleView;
		final ImageView menuView;
		PlantItem item;

		public PlantViewHolder(View view) {
			super(view);

			titleView = view.findViewById(R.id.title);
			subtitleView = view.findViewById(R.id.subtitle);
			iconText  =  view.findViewById(R.id.icon_text);
			iconView =   view.findViewById(R.id.icon_image);
			menuView  = view.findViewById(R.id.item_menu);
		}

		private void onMenuClick(View view) {
			listener.onPlantAction(getAdapterPosition(), item);
		}

		/**
		 * Reads the current cursor row, so the caller must move the cursor first. User plants get
		 * a bold title; a null or empty alias hides the subtitle.
		 */
		void bind(ColumnIndexMap columnIndex, Cursor cursor) {
			this.item = new PlantItem(
					cursor.getLong(columnIndex.getIndex("_id")),
					cursor.getString(columnIndex.getIndex("common_name")),
					cursor.getString(columnIndex.getIndex("alias")),
					cursor.getInt(columnIndex.getIndex("is_hidden"))==1

			);
			titleView.setText(Plant.isUserPlant(item.id)? StringUtils.boldText(item.name) : item.name);
			if (StringUtil.isNullOrEmpty(item.alias)) {
				subtitleView.setVisibility(View.GONE);
			}
			else {
				subtitleView.setText(item.alias);
				subtitleView.setVisibility(View.VISIBLE);
			}
			if (menuView != null) {
				menuView.setOnClickListener((view) -> onMenuClick(view));
			}

			PlantImages.showPlantImage(context, database, iconText, iconView, item.id, item.name);
		}
	}

	/**
	 * Snapshot of one plant row; hidden is true only when is_hidden was 1.
	 */
	public static final class PlantItem {
		public final long id;
		public final String name;
		public final String alias;
		public final boolean hidden;

		public PlantItem(long id, String name, String alias, boolean hidden) {
			this.id = id;
			this.name = name;
			this.alias = alias;
			this.hidden = hidden;
		}
	}
}
