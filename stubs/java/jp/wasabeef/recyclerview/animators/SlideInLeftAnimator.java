// Stand-in for jp.wasabeef.recyclerview.animators.SlideInLeftAnimator (recyclerview-animators; only its androidx 4.x is served).
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * An item animator on the support RecyclerView whose added rows slide in from the left.
 */
public class SlideInLeftAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationX(-holder.itemView.getRootView().getWidth());
        holder.itemView.animate().translationX(0).setDuration(getAddDuration()).start();
        dispatchAddFinished(holder);
        return false;
    }
}
