/*
 * Wraps a PlantListResult and translates between RecyclerView positions and data positions, which
 * are shifted by one while the help card is present. setData swaps in a new result and rebinds
 * every row. The view types -4, -2 and 0 choose the layout in onCreateViewHolder and the branch in
 * onBindViewHolder. selectedPosition keeps the last tapped plant row as an adapter position, so a
 * rebind can mark it selected.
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

import com.welnonex.gardenate.activity.OnboardingHelpFragment;
import com.welnonex.gardenatefree.R;

import app.garden.PlantListLoader.PlantListResult;
import app.garden2.Plant;
import app.garden2.PlantImages;
import app.garden2.StringUtil;
import app.garden2.StringUtils;

/**
 * The calendar's month list: section headers (Integer 2 seed trays, 4 transplant, 1 plant direct)
 * each followed by its plants. A help card, when set, takes adapter position 0. A row tap reports
 * to the ItemClickListener, the row's menu icon to the PlantClickListener; a long press opens the
 * context menu of the list it is registered on.
 */
public final class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	private final SQLiteDatabase database;
	private final LayoutInflater inflater;
	private final PlantClickListener listener;
	private final ItemClickListener clickListener;
	/**
	 * Null until setData. getItemCount then returns 0, so the binding methods, which read it
	 * without a null check, are not called.
	 */
	private PlantListResult data;
	/**
	 * Adapter position of the last tapped plant row, including the help card offset. It stays
	 * NO_POSITION until the first tap.
	 */
	private int selectedPosition = RecyclerView.NO_POSITION;
	/**
	 * Non-null means adapter position 0 is the help card. dismissHelp clears it.
	 */
	private OnboardingHelpFragment.OnboardingHelpArgs helpItem;

	public CalendarAdapter(Context context, SQLiteDatabase database, OnboardingHelpFragment.OnboardingHelpArgs helpItem,
						   PlantClickListener listener, ItemClickListener clickListener) {
		this.context = context;
		this.database = database;
		this.helpItem = helpItem;
		this.listener = listener;
		this.clickListener = clickListener;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(PlantListResult data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public boolean hasId(long id) {
		return data != null && data.containsId(id);
	}

	/**
	 * The id of the first plant, or -1 when there is none.
	 */
	public long firstId() {
		// Sections are skipped, so the result is the id of the first plant entry in data order.
		for (int pos = 0; data != null && pos < data.size(); pos++) {
			if (!data.isSection(pos)) {
				return data.getPlant(pos).id;
			}
		}
		return -1;
	}

	/**
	 * Takes an adapter position; gives the Integer section type or the PlantItem there.
	 */
	public Object getEntry(int position) {
		return data.getItem(toDataPosition(position));
	}

	private int toDataPosition(int pos) {
		// For example, with the help card shown, adapter position 3 reads data position 2.
		return helpItem != null ? pos - 1 : pos;
	}

	private boolean isHelpPosition(int pos) {
		return helpItem != null && pos == 0;
	}

	private void dismissHelp() {
		helpItem = null;
		// Clearing helpItem shifts every later position down by one. notifyItemRemoved(0) tells
		// RecyclerView about that shift instead of a full refresh.
		notifyItemRemoved(0);
	}

	@Override
	public int getItemCount() {
		// a month without plants shows the list's empty view, not the help card alone
		if (data == null || data.size() == 0) {
			return 0;
		}
		// For example, 5 data entries plus the help card give 6 rows.
		return helpItem != null ? data.size() + 1 : data.size();
	}

	@Override
	public int getItemViewType(int pos) {
		if (isHelpPosition(pos)) {
			return -4;
		}
		return data.isSection(toDataPosition(pos)) ? -2 : 0;
	}

	@Override
	public long getItemId(int pos) {
		// Plant rows use their plant id as the stable id. Section and help rows use the negated
		// adapter position, so position 3 gives -3.
		return getItemViewType(pos) == 0 ? data.getPlant(toDataPosition(pos)).id : -pos;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == -4) {
			// dismissHelp is passed as the card's callback, so dismissing the card removes row 0
			// from this adapter.
			return OnboardingHelpViewHolder.create(inflater, parent, this::dismissHelp);
		}
		return new CalendarViewHolder(inflater.inflate(viewType == -2 ? R.layout.garden_row_group : R.layout.calendar_row, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
		if (isHelpPosition(pos)) {
			((OnboardingHelpViewHolder) holder).bind(helpItem);
			return;
		}
		CalendarViewHolder row = (CalendarViewHolder) holder;
		int dataPos = toDataPosition(pos);
		if (data.isSection(dataPos)) {
			// Header holders keep no plant, so item is null for them.
			row.item = null;
			row.titleView.setText(sectionTitle(data.getSectionType(dataPos)));
		}
		else {
			// Both sides are adapter positions, so the help card offset does not affect the
			// comparison.
			row.itemView.setSelected(pos == selectedPosition);
			row.bind(data.getPlant(dataPos));
			// The listener is set again on every bind. onPlantClick reads the position at tap
			// time, not the bound pos.
			row.itemView.setOnClickListener((view) -> onPlantClick(row, view));
			row.itemView.setLongClickable(true);
		}
	}

	private static int sectionTitle(int sectionType) {
		switch (sectionType) {
			case 2: return R.string.pz_plant_trays;
			case 4: return R.string.pz_transplant;
			// Any type other than 2 or 4, including 1, shows the plant-direct title.
			default: return R.string.pz_plant_direct;
		}
	}

	private void onPlantClick(CalendarViewHolder holder, View view) {
		int pos = holder.getAdapterPosition();
		// The old row is rebound first to drop its highlight, then the new one to show it.
		notifyItemChanged(selectedPosition);
		selectedPosition = pos;
		notifyItemChanged(selectedPosition);
		clickListener.onItemClick(view, pos, holder.item.id);
	}

	public interface PlantClickListener {
		void onPlantAction(int position, PlantListResult.PlantItem item);
	}

	final class CalendarViewHolder extends RecyclerView.ViewHolder {
		final TextView titleView;
		final TextView subtitleView;
		final ImageView iconView;
		final TextView iconText;
		final ImageView tickView;
		final ImageView menuView;
		/**
		 * The plant last bound to this holder. Section holders leave it null.
		 */
		PlantListResult.PlantItem item;

		CalendarViewHolder(View view) {
			super(view);
			subtitleView = view.findViewById(R.id.subtitle);
			// section headers have only a section title
			titleView = subtitleView == null ? view.findViewById(R.id.section_title) : view.findViewById(R.id.title);
			iconView = view.findViewById(R.id.icon_image);
			iconText = view.findViewById(R.id.icon_text);
			tickView = view.findViewById(R.id.tick);
			menuView = view.findViewById(R.id.item_menu);
		}

		void bind(PlantListResult.PlantItem item) {
			this.item = item;
			// User plants get a bold title.
			titleView.setText(Plant.isUserPlant(item.id) ? StringUtils.boldText(item.commonName) : item.commonName);
			// Visibility is set in both branches because a recycled holder may still have the
			// previous plant's state.
			if (StringUtil.isNullOrEmpty(item.alias)) {
				subtitleView.setVisibility(View.GONE);
			}
			else {
				subtitleView.setText(item.alias);
				subtitleView.setVisibility(View.VISIBLE);
			}
			// INVISIBLE, not GONE, keeps the tick's space, so the row layout does not shift.
			tickView.setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
			// The lambda captures this bound item but reads the position when the icon is tapped.
			menuView.setOnClickListener((view) -> listener.onPlantAction(getAdapterPosition(), item));
			PlantImages.showPlantImage(context, database, iconText, iconView, item.id, item.commonName);
		}
	}
}
