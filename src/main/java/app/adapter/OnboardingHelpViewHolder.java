/*
 * Holds a help card with HTML text, an image and a button whose tap records the card's text
 * resource as dismissed in TipPreferences and then calls the listener.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.gardenate.activity.OnboardingHelpFragment;
import com.welnonex.gardenatefree.R;

import app.garden2.TipPreferences;

class OnboardingHelpViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Called after the dismissal has been stored.
	 */
	public interface HelpActionListener {
		void onHelpOpened();
	}

	final ImageView imageView;
	final TextView textView;
	final Button button;
	final HelpActionListener listener;


	public OnboardingHelpViewHolder(View view, HelpActionListener listener) {
		super(view);

		this.listener = listener;
		textView = view.findViewById(R.id.text);
		imageView = view.findViewById(R.id.image);
		button = view.findViewById(R.id.button);
	}

	/**
	 * Inflates the card without attaching it, since the RecyclerView adds item views itself.
	 */
	public static OnboardingHelpViewHolder create(LayoutInflater inflater, ViewGroup parent,
												  HelpActionListener listener) {
		View view = inflater.inflate(R.layout.onboarding_help_fragment, parent, false);
		return new OnboardingHelpViewHolder(view, listener);
	}

	private void onHelpClick(Context context, OnboardingHelpFragment.OnboardingHelpArgs helpItem, View view) {
		// Records the dismissal under textResId before the listener is told.
		TipPreferences.markDismissed(context, helpItem.textResId);

		listener.onHelpOpened();
	}

	/**
	 * A white background goes behind the image only when whiteBackground is set.
	 */
	public void bind(OnboardingHelpFragment.OnboardingHelpArgs helpItem) {

		Context context = itemView.getContext();
		Resources resources = context.getResources();
		// textResId serves both as the string resource for the card text and as the key for the
		// dismissal.
		textView.setText(Html.fromHtml(resources.getString(helpItem.textResId)));
		imageView.setImageResource(helpItem.imageResId);
		if (helpItem.whiteBackground) {
			imageView.setBackgroundResource(android.R.color.white);
		}

		// The lambda keeps this item, so a tap dismisses whichever help item was last bound to the
		// holder.
		button.setOnClickListener((view) -> onHelpClick(context, helpItem, view));
	}
}
