/*
 * Lists notes from a database cursor, building a NoteEntry for each position as it binds and
 * showing the date, the note text, a month header at the start of each month and the first
 * attached photo. getNote, containsId, getFirstId and getItemId all move the one shared cursor, so
 * no code may count on where it was left. Tapping a note highlights it and reports it to the
 * ItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.Spanned;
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

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.garden.PlantingHtml;
import app.garden2.AssetsHelper;
import app.garden2.DateUtils;
import app.garden2.ImageRecord;
import app.garden2.Note;

public final class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {
	private final Context context;
	private final SQLiteDatabase database;
	private final LayoutInflater inflater;
	private final ItemClickListener clickListener;
	private Cursor cursor;
	/**
	 * Index of each of the four columns read; rebuilt with every new cursor and null while there
	 * is none.
	 */
	private ColumnIndexMap columnIndex;
	/**
	 * Adapter position of the highlighted note, or NO_POSITION.
	 */
	private int selectedPosition = RecyclerView.NO_POSITION;


	public NotesAdapter(Context context, SQLiteDatabase database, ItemClickListener listener) {
		this.context = context;
		this.database = database;
		this.clickListener = listener;
		this.inflater = LayoutInflater.from(context);

	}

	/**
	 * Notifies the old and the new selected rows so both rebind with the right highlight, then
	 * reports the note's id.
	 */
	private void onNoteClick(NoteViewHolder holder, View view) {
		int pos = holder.getAdapterPosition();

		notifyItemChanged(selectedPosition);
		selectedPosition = pos;
		notifyItemChanged(selectedPosition);

		clickListener.onItemClick(view, pos, holder.note.id);
	}

	/**
	 * Scans every row from the first; an empty cursor gives false.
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
	 * Returns -1 when the cursor has no rows.
	 */
	public long getFirstId() {
		if (cursor.moveToFirst()) {
			return cursor.getLong(columnIndex.getIndex("_id"));
		}
		return -1;
	}

	/**
	 * The notes column must not be null, since NoteEntry trims it.
	 */
	NoteEntry getNote(int pos) {
		cursor.moveToPosition(pos);

		return new NoteEntry(
			cursor.getLong(columnIndex.getIndex("_id")),
			cursor.getString(columnIndex.getIndex("notes")),
			new Date(cursor.getLong(columnIndex.getIndex("notes_date"))),
			cursor.getInt(columnIndex.getIndex("image_cnt"))
		);
	}

	/**
	 * The note's _id, which a row's context menu reports.
	 */
	@Override
	public long getItemId(int pos) {
		// Reads the whole row into a NoteEntry just for its id.
		return getNote(pos).id;
	}

	@Override
	public void onBindViewHolder(@NonNull NoteViewHolder holder, int pos) {
		holder.itemView.setSelected(selectedPosition==pos);
		holder.bind(getNote(pos));
		holder.itemView.setOnClickListener((view) -> onNoteClick(holder, view));
		holder.itemView.setLongClickable(true);
	}

	@Override
	public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.note_row, parent, false);
		return new NoteViewHolder(view);
	}

	/**
	 * Passing null empties the list; a non-null cursor must hold _id, notes, notes_date and
	 * image_cnt, or building the column map throws.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		if (cursor == null) {
			columnIndex = null;
		}
		else {
			columnIndex = new ColumnIndexMap(cursor, new String[]{"_id", "notes", "notes_date", "image_cnt"});
		}

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return cursor==null? 0 : cursor.getCount();
	}

	/**
	 * Snapshot of one note row; the millisecond date becomes a Calendar in the default time zone
	 * and the text is trimmed.
	 */
	public static final class NoteEntry {
		public final long id;
		public final String notes;
		public final Calendar date;
		public final int imageCount;

		public NoteEntry(long id, String notes, Date date, int imageCount) {
			this.id = id;
			this.imageCount = imageCount;
			this.date = Calendar.getInstance();
			this.date.setTime(date);
			this.notes = notes.trim();
		}
	}

	final class NoteViewHolder extends RecyclerView.ViewHolder {
		final TextView monthView;
		final TextView dayNameView;
		final TextView dayNumberView;
		final TextView notesView;
		final ImageView pictureView;
		final View edgeView;
		NoteEntry note;

		public NoteViewHolder(View view) {
			super(view);

			monthView = view.findViewById(R.id.month);
			dayNameView = view.findViewById(R.id.day_name);
			dayNumberView = view.findViewById(R.id.day_number);
			notesView = view.findViewById(R.id.notes);
			pictureView = view.findViewById(R.id.picture);
			edgeView = view.findViewById(R.id.edge);
		}

		/**
		 * The month header is decided by reading the note at the previous position from the
		 * cursor: a matching month and year hides it, so two notes in one month show the header
		 * only on the earlier row, and position 0 always shows it.
		 */
		public void bind(NoteEntry note) {
			this.note = note;

			Spanned noteText = PlantingHtml.notesSpanned(note.notes);
			notesView.setText(noteText);
			dayNumberView.setText(DateUtils.twoDigits(this.note.date.get(Calendar.DAY_OF_MONTH)));
			dayNameView.setText(DateUtils.shortWeekday(this.note.date.get(Calendar.DAY_OF_WEEK)));

			int month = this.note.date.get(Calendar.MONTH);
			int year = this.note.date.get(Calendar.YEAR);
			String monthName = DateUtils.monthName(month);
			// the month header is shown only on the first note of each month
			boolean showMonth = true;
			if (getAdapterPosition() > 0) {
				NoteEntry prevNote = getNote(getAdapterPosition() - 1);
				if (prevNote.date.get(Calendar.MONTH) ==  month &&
						prevNote.date.get(Calendar.YEAR) == year) {
					showMonth = false;
				}
				else {
					monthName = DateUtils.monthName(month);
				}
			}
			if (showMonth) {
				monthView.setVisibility(View.VISIBLE);
				monthView.setText(monthName + " " + String.valueOf(year));
			}
			else {
				monthView.setVisibility(View.GONE);
			}

			// The edge colour depends only on the month name.
			int color = AssetsHelper.pickColor(monthName);
			edgeView.setBackgroundColor(color);

			// A zero image count skips the database query; a nonzero count whose query finds no
			// photos also hides the picture.
			if (note.imageCount==0) {
				pictureView.setVisibility(View.GONE);
			}
			else {
				List<ImageRecord> photos = Note.getNoteImages(context, database, this.note.id);
				if (photos.size() > 0) {
					pictureView.setVisibility(View.VISIBLE);
					Uri uri = photos.get(0).uri;

					RequestOptions options = new RequestOptions().centerCrop();
					Glide.with(context)
							.load(uri)
							.apply(options)
							.into(pictureView);
				}
				else {
					pictureView.setVisibility(View.GONE);
				}

			}
		}
	}
}
