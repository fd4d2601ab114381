/*
 * Reuses list row views: getHolder returns the holder already tagged on a recycled row when its
 * layout matches, and otherwise inflates a fresh row and tags it. findView then caches child
 * lookups per holder, so repeated binds of the same row skip findViewById.
 */
package app.ui.viewholder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * List row holder kept in the row's tag; a recycled row of another layout is inflated anew.
 */
public class ViewHolder {
    public final View itemView;
    public final int layout;
    private final SparseArray<View> views = new SparseArray<>();

    private ViewHolder(Context context, ViewGroup parent, int layout) {
        this.layout = layout;
        itemView = LayoutInflater.from(context).inflate(layout, parent, false);
        // Tagging the row here is what lets a later getHolder call recognise and reuse it.
        itemView.setTag(this);
    }

    public static ViewHolder getHolder(Context context, View convertView, ViewGroup parent, int layout) {
        // A row tagged with another layout, or not tagged at all, is not reused.
        if (convertView != null && convertView.getTag() instanceof ViewHolder
                && ((ViewHolder) convertView.getTag()).layout == layout) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layout);
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
