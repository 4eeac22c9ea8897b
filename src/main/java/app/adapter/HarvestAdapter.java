/*
 * Shows a PlantingList as rows in a RecyclerView: section headers (view type -2) and planting
 * rows, each planting showing a title, the planted date with a harvest status, and an image or a
 * coloured letter. Whether a position is a header is asked of the list itself, by position. One
 * selected position is kept across rebinding, and setHarvest and removeItem shift it so it stays
 * on the same row. Taps go to the ItemClickListener; long presses and row menu taps go to the
 * HarvestClickListener.
 */
package app.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welnonex.gardenatefree.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.garden.PlantingListLoader.PlantingList;
import app.garden2.AssetsHelper;
import app.garden2.DateUtils;
import app.garden2.PlantImages;

public final class HarvestAdapter extends RecyclerView.Adapter<HarvestAdapter.HarvestViewHolder> {
	private final Context context;
	private final SQLiteDatabase database;
	private final DateFormat dateFormat;
	private final LayoutInflater inflater;
	private final DateFormat monthFormat;
	/**
	 * Header prefixes keyed by the list's sort mode; a mode without an entry gets no prefix.
	 */
	private final SparseArray<String> labels;
	private final ItemClickListener clickListener;
	private final HarvestClickListener listener;
	/**
	 * Null until setHarvests is called, and the list shows as empty until then.
	 */
	private PlantingList harvests;
	/**
	 * Adapter position of the highlighted row, or NO_POSITION when none is selected.
	 */
	private int selectedPosition = RecyclerView.NO_POSITION;


	public HarvestAdapter(Context context, SQLiteDatabase database, HarvestClickListener listener, ItemClickListener clickListener) {
		this.inflater = LayoutInflater.from(context);
		this.dateFormat = DateUtils.mediumDateFormat(context);
		// Stand-alone month name and year, used for headers whose item is a Date.
		this.monthFormat = new SimpleDateFormat("LLLL yyyy");
		this.listener = listener;
		this.clickListener = clickListener;
		this.database = database;
		this.context = context;

		labels = new SparseArray<>();
		labels.put(0, "Harvest");
		labels.put(1, "Planted");
	}


	/**
	 * Picks a status from the item's state in a fixed order: harvest ended, then harvest started,
	 * then a rough time until harvest when more than 3 days remain. 3 days or fewer, including
	 * negative counts, gives "Harvest due".
	 */
	private String buildStatus(PlantingList.PlantingItem harvest) {
		String status;
		if (harvest.isHarvestEnded()) 			status = "Harvest ended " + dateFormat.format(harvest.harvestEnd);
		else if (harvest.isHarvested()) 		status = "Harvest started " + dateFormat.format(harvest.harvested);
		else if (harvest.daysToHarvest > 3) {
			int daysToHarvest = harvest.daysToHarvest;

			// A wait longer than a year is told in whole years only: 800 days gives 800 / 365 = 2,
			// so "Harvest 2 years"; 400 days gives "Harvest 1 year".
			if (daysToHarvest > 365) {
				int nYears = daysToHarvest / 365;
				status =  String.format(Locale.US, "Harvest %d %s", nYears, (nYears>1?"years":"year"));
			}
			else {
				Calendar calDue = Calendar.getInstance();
				calDue.setTimeInMillis(harvest.harvestDue);

				String month = DateUtils.monthName(calDue.get(Calendar.MONTH));
				// From 14 days on, the wait is told in whole weeks after the due month, so 20 days
				// reads "about 2 weeks". 4 to 13 days are told in days, such as "about 10 days".
				if (daysToHarvest >= 14) {
					int weeks = daysToHarvest / 7;
					Calendar calPlanted = Calendar.getInstance();
					calPlanted.setTime(harvest.planted);
					int plantedYear = calPlanted.get(Calendar.YEAR);
					if (calDue.get(Calendar.YEAR) != plantedYear) {	//due in another year than planted, so include the year due
						status = String.format(Locale.getDefault(), "Harvest %s %d (about %d weeks)", month, calDue.get(Calendar.YEAR), weeks);
					} else {
						status = String.format(Locale.getDefault(), "Harvest %s (about %d weeks)", month, weeks);
					}
				}
				else {
					status = String.format(Locale.US, "Harvest %s (about %d days)", month, daysToHarvest);
				}
			}
		}
		else 									status = "Harvest due";

		return status;
	}

	/**
	 * Joins the planted date and the status into one line ending in a full stop, such as the
	 * medium-format date followed by ". Harvest due.".
	 */
	private String buildDescription(PlantingList.PlantingItem harvest) {
		return dateFormat.format(harvest.planted)
				+ ". "
				+ buildStatus(harvest)
				+ ".";
	}

	private HarvestViewHolder createGroupHolder(ViewGroup parent) {
		View view = inflater.inflate(R.layout.garden_row_group, parent, false);
		view.setTag("section");
		return new HarvestViewHolder(view);
	}

	private HarvestViewHolder createRowHolder(ViewGroup parent) {
		View view = inflater.inflate(R.layout.garden_row_child, parent, false);
		return new HarvestViewHolder(view);
	}

	/**
	 * Appends the plant name in brackets only when it is non-empty, so a null or empty plant name
	 * leaves just the common name.
	 */
	private String buildTitle(PlantingList.PlantingItem harvest) {
		String title = harvest.commonName;
		String plantName = harvest.plantName;
		if (plantName != null && plantName.length() > 0) {
			title += " (" + plantName + ")";
		}
		return title;
	}

	/**
	 * Headers never get a harvest bound, so taps on them are ignored here. The old and the new
	 * selected rows are both notified, so each rebinds with its new selected state before the
	 * listener is told.
	 */
	private void onRowClick(HarvestViewHolder holder, View view) {
		if (holder.harvest == null) {
			return;
		}

		int pos = holder.getAdapterPosition();
		notifyItemChanged(selectedPosition);
		selectedPosition = pos;
		notifyItemChanged(selectedPosition);

		clickListener.onItemClick(view, pos, holder.harvest.id);
	}

	/**
	 * Returns true to consume the long press only when a planting row handled it; for other rows
	 * the press is reported as not handled.
	 */
	private boolean onRowLongClick(HarvestViewHolder holder, View view) {
		if (holder.harvest == null) {
			return false;
		}
		listener.onAction(holder.getAdapterPosition(), holder.harvest);

		return true;
	}

	/**
	 * False when no list has been set; otherwise the list decides.
	 */
	public boolean hasPlantingItem() {
		if (harvests==null) {
			return false;
		}
		return harvests.hasPlantingItem();
	}

	public boolean isSelectedId(long id) {
		return harvests!=null && harvests.containsPlanting(id);
	}

	/**
	 * Uses the planting the list holds at position 1, so harvests must have been set first.
	 */
	public long getPlantedId() {
		return harvests.plantingAt(1).id;
	}

	/**
	 * The selection moves down by one when the new item lands at or above it, so the same row
	 * stays highlighted: with selection 4, inserting at 2 makes it 5.
	 */
	public void setHarvest(int pos, PlantingList.PlantingItem item) {
		harvests.insertPlanting(pos, item);
		if (selectedPosition >= pos) selectedPosition++;
		notifyItemInserted(pos);
	}

	@NonNull
	@Override
	public HarvestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Any view type other than -2 gets the planting row layout.
		return viewType == -2
				? createGroupHolder(parent) : createRowHolder(parent);
	}

	/**
	 * Headers drop any click listener; planting rows get their selected state, content, and click
	 * and long-press handlers on every bind, since holders are reused for other positions.
	 */
	@Override
	public void onBindViewHolder(@NonNull HarvestViewHolder holder, int pos) {
		if (getItemViewType(pos) == -2) {
			holder.showLabel(harvests.itemAt(pos));
			holder.itemView.setOnClickListener(null);
		}
		else {
			 holder.itemView.setSelected(selectedPosition==pos);
			 holder.showHarvest(harvests.plantingAt(pos));
			 holder.itemView.setOnClickListener((view) -> onRowClick(holder, view));
			 holder.itemView.setOnLongClickListener((view) -> onRowLongClick(holder, view));

		}
	}

	/**
	 * Removing the selected row clears the selection; removing a row above it moves it up by one,
	 * so with selection 5, removing 2 makes it 4.
	 */
	public void removeItem(int position) {
		harvests.removeRow(position);
		if (selectedPosition == position) selectedPosition = RecyclerView.NO_POSITION;
		else if (selectedPosition > position) selectedPosition--;
		notifyItemRemoved(position);
	}

	/**
	 * Replaces the whole list and rebinds every row; the selected position is left as it is.
	 */
	public void setHarvests(PlantingList harvests) {
		this.harvests = harvests;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return harvests==null? 0 : harvests.size();
	}

	// section headers use view type -2
	@Override
	public int getItemViewType(int pos) {
		return harvests.isHeader(pos)?
				-2 : 0;
	}

	/**
	 * Headers, and positions past the end of the list, get the negated position as id; planting
	 * rows use the planting id.
	 */
	@Override
	public long getItemId(int pos) {
		if (pos >= harvests.size()) {
			return -pos;
		}

		return harvests.isHeader(pos)?
				-pos :
				harvests.plantingAt(pos).id;
	}

	/**
	 * Receives the adapter position and the planting for long presses and row menu taps.
	 */
	public interface HarvestClickListener {
		void onAction(int position, PlantingList.PlantingItem harvest);
	}

	/**
	 * Serves both header rows and planting rows; which one is decided in the constructor from the
	 * inflated layout.
	 */
	final class HarvestViewHolder extends RecyclerView.ViewHolder {

		final ImageView iconView;
		final TextView dateView;
		final TextView iconText;
		final TextView titleView;
		final ImageView menuView;
		/**
		 * The bound planting; stays null for header holders.
		 */
		PlantingList.PlantingItem harvest;

		HarvestViewHolder(View view) {
			super(view);

			// only planting rows have a date view; section headers have just a title
			dateView = view.findViewById(R.id.planted_date);
			if (dateView != null) {
				titleView =  view.findViewById(R.id.common_name);
				iconView =   view.findViewById(R.id.icon_image);
				iconText  =  view.findViewById(R.id.icon_text);
				menuView = view.findViewById(R.id.item_menu);
			}
			else {
				titleView  = view.findViewById(R.id.section_title);
				iconView = null;
				iconText = null;
				menuView = null;
			}
		}

		/**
		 * With no stored image, clears any Glide load still pending for this view so a reused row
		 * can't later show another plant's picture, then shows a circle tinted from the common
		 * name with its first letter, which needs a non-empty common name. Otherwise it hides the
		 * letter, removes the tint and loads the image cropped to a circle; only if that setup
		 * throws is the letter made visible again.
		 */
		private void showIcon() {
			Drawable drawable = PlantImages.getPrimaryDrawable(database, harvest.plantId);
			if (drawable == null) {
				Glide.with(context).clear(iconView);
				iconView.setImageResource(R.drawable.big_circle);
				iconView.setColorFilter(AssetsHelper.pickColor(harvest.commonName));
				iconText.setText(harvest.commonName.substring(0, 1));
			}
			else {
				iconText.setVisibility(View.GONE);
				try {
					RequestOptions options = new RequestOptions().dontAnimate();
					options = options.transform(new AssetsHelper.CircleTransform());
					iconView.setColorFilter(null);

					Glide
							.with(context)
							.load(drawable)
							.thumbnail(0.1f)
							.apply(options)
							.into(iconView);
					return;
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			iconText.setVisibility(View.VISIBLE);
		}

		/**
		 * Keeps the planting on the holder so the click handlers read the current item, then fills
		 * the title, description, menu and icon.
		 */
		private void showHarvest(PlantingList.PlantingItem harvest) {
			this.harvest = harvest;
			titleView.setText(buildTitle(harvest));
			String description = buildDescription(harvest);
			dateView.setText(description);
			if (menuView != null) {
				menuView.setOnClickListener((view) -> onMenuClick(harvest, view));
			}
			showIcon();
		}

		/**
		 * A Date item is shown as month and year; any other item must be a String. The sort-mode
		 * label goes in front, so sort mode 0 gives "Harvest " followed by the text.
		 */
		private void showLabel(Object item) {
			String date = item instanceof Date?
				monthFormat.format((Date)item) :
					(String)item;
			String sortLabel = labels.get(harvests.getSortMode());
			if (sortLabel != null) {
				date = sortLabel + " " + date;
			}

			titleView.setText(date);
		}

		/**
		 * Reports the holder's current adapter position, which may differ from the one it had when
		 * bound.
		 */
		private void onMenuClick(PlantingList.PlantingItem item, View view) {
			listener.onAction(getAdapterPosition(), item);
		}

	}
}
