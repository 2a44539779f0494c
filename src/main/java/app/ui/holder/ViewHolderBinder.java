/*
 * Hooks for finding views, binding data, loading images and detaching an item holder.
 */
package app.ui.holder;

import android.view.View;

public interface ViewHolderBinder<T>
{
    void bindViews(View view);
    void onBind();
    void loadImages();
    void onDetach();
}
