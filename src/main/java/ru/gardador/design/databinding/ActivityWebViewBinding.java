// Written by hand in the shape of a view binding (the build has no view-binding generator): the views of
// res/layout/activity_web_view.xml by id.
package ru.gardador.design.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import ru.gardador.design.R;

/**
 * Each instance holds the views of one inflated layout; every field is set once in the constructor
 * and never changes.
 */
public final class ActivityWebViewBinding {
    private final LinearLayout rootView;
    public final ImageView backArrow;
    public final ProgressBar progress;
    public final TextView title;
    public final WebView webView;

    /**
     * findViewById gives null for an id the layout lacks, so a view field can be null.
     */
    private ActivityWebViewBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.backArrow = rootView.findViewById(R.id.back_arrow);
        this.progress = rootView.findViewById(R.id.progress);
        this.title = rootView.findViewById(R.id.title);
        this.webView = rootView.findViewById(R.id.webView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The view is inflated with no parent and is not attached, so the caller must place getRoot()
     * itself. The cast fails unless the layout's root is a LinearLayout.
     */
    public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
        return new ActivityWebViewBinding((LinearLayout) inflater.inflate(R.layout.activity_web_view, null, false));
    }
}
