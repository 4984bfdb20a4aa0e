/*
 * Binds a list of tag strings to a RecyclerView, one inflated item_tag TextView per string. The
 * list is held by reference, not copied, so later changes to it show only once the adapter is
 * notified.
 */
package diy.fazzbe.stylecost.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import diy.fazzbe.stylecost.R;

/** Shows each tag as a chip. */
public class AdapterTags extends RecyclerView.Adapter<AdapterTags.ViewHolder> {

    private final Context context;
    private final ArrayList<String> tags;

    public AdapterTags(Context context, ArrayList<String> tags) {
        this.context = context;
        this.tags = tags;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_tag must be a TextView, because the inflated view is cast straight to
        // one. attachToRoot is false because RecyclerView adds the view itself.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tag.setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Caches the TextView so binding needs no lookup; the item view and the text view are the same
     * object.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tag;

        ViewHolder(TextView tag) {
            super(tag);
            this.tag = tag;
        }
    }
}
