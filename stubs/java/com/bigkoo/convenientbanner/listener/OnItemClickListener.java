// Stand-in for ConvenientBanner's OnItemClickListener (com.bigkoo.convenientbanner.listener), not the real library: only the members this app calls.
package com.bigkoo.convenientbanner.listener;

/** Told which banner page was tapped. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
