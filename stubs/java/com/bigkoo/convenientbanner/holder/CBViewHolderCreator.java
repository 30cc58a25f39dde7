// Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner.holder), not the real library: only the members this app calls.
package com.bigkoo.convenientbanner.holder;

/** Makes a new holder for each banner page. */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
